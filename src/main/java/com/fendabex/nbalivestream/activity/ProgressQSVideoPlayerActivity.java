/*
 * Plays a highlight video full screen and lets the user swipe through more highlights, which are
 * fetched page by page from the server. onCreate reads the intent extras that the static start
 * method writes, sends the first highlights request and plays the source it was given. getData and
 * doLoadDataAgain send request code 4105; doInBackground fetches that page using the current type
 * and start cursor, and onSuccess adds unseen beans to items. The slide listener draws random
 * entries from items into the PlayedItems history, moves back and forth through that history with
 * cur_video_index, and passes each chosen string to play_All, which reads it as a JSON list of
 * named sources. Outside system float mode, the lifecycle callbacks pause and resume the player
 * and release it with a delayed runnable.
 */
package com.fendabex.nbalivestream.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.fendabex.nbalivestream.util.entity.ReplayHighlightsBean;
import com.fendabex.nbalivestream.util.network.http.HttpException;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.song.videoplayer.DemoQSVideoView;
import org.song.videoplayer.PlayListener;
import org.song.videoplayer.QSVideo;
import org.song.videoplayer.media.AndroidMedia;
import org.song.videoplayer.media.BaseMedia;
import org.song.videoplayer.media.IjkMedia;

public class ProgressQSVideoPlayerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private final Context context = this;
    private SharedPreferencesSettings sps;//操作配置信息
    DemoQSVideoView demoVideoView;
    /**
     * Index into PlayedItems of the entry now playing; onSlideDown and the history branch of
     * onSlide_Up move it by one, and a fresh pick sets it to the last slot.
     */
    private int cur_video_index=0;
    /**
     * ReplayHighlightsBean entries fetched but not yet played; onSlide_Up removes each pick, so an
     * entry is drawn from here at most once.
     */
    List<Object> items = new ArrayList<Object>();//总已经存在数据了
    /**
     * Played source strings in play order, starting with the intent url at index 0; entries are
     * only ever appended.
     */
    List<String> PlayedItems = new ArrayList<String>();//已播放数据

    /**
     * Serves as a set of every source string seen so far (the values are always 0), so onSuccess
     * can drop highlights that repeat the intent url or an earlier page.
     */
    Map<String, Integer> urlHashMap = new HashMap<String, Integer>();
    private String m_title;
    private String type;
    private String m_videos_url;
    Class<? extends BaseMedia> decodeMedia;
    /**
     * Playback position saved by the delayed release runnable; onResume restores it and then
     * clears it, and 0 means there is nothing to restore.
     */
    private int position;
    /**
     * Whether the player was playing when onPause last ran outside float mode; onResume restarts
     * playback only when this is true.
     */
    private boolean playFlag;
    private int page = 0;
    /**
     * Overwritten with each response's lastId and passed by doInBackground to getHighlightsList,
     * so each request continues after the previous one; it starts at 0.
     */
    private int start=0; // 分页，页面序号
    private int pagesize = 20; // 分页，每页大小
    boolean isOver = false; //List 数据读完
    private LinearLayout m_add_leagues_head;
    private LinearLayout m_ll_viedo_player;
    private String g_origin;
    private String g_agent;
    private boolean g_needget;

    public void start(boolean needget) {

    }

    /**
     * Launches the activity with the extras that onCreate reads back under the same keys; Url
     * should be in the JSON list form that play_All parses.
     */
    public static void start(Context context,
                             String Title,
                             String Url,
                             String Type,
                             String Origin,
                             String Agent,
                             boolean needget) {
        Intent intent = new Intent(context, ProgressQSVideoPlayerActivity.class);
        intent.putExtra("title", Title);
        intent.putExtra("url", Url);
        intent.putExtra("origin", Origin);
        intent.putExtra("agent", Agent);
        intent.putExtra("needget", needget);
        intent.putExtra("type", Type);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viedo_lives);
        ZZApplication.getInstance().addActivity(this);

        setHeadVisibility(View.GONE);
        //操作配置信息
        sps=new SharedPreferencesSettings(this);
        m_title=getIntent().getStringExtra("title");
        type=getIntent().getStringExtra("type");
        m_videos_url=getIntent().getStringExtra("url");
        g_origin=getIntent().getStringExtra("origin");
        g_agent=getIntent().getStringExtra("agent");
        // TextUtils.isEmpty treats null and empty alike, so g_agent is non-empty from here on and
        // every play path sends a User-Agent header.
        if (TextUtils.isEmpty(g_agent)) {
            g_agent="Mozilla/5.0 (Linux; Android 8.0.0; SM-G955U Build/R16NW) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.141 Mobile Safari/537.36";
        }

        g_needget=getIntent().getBooleanExtra("needget", false);

        // Seeding the map and the history with the starting source stops the server from offering
        // it again and gives onSlideDown a first entry to go back to.
        urlHashMap.put(m_videos_url, 0);
        PlayedItems.add(m_videos_url);
        cur_video_index=0;
        initView();
        LogUtils.t("ProgressQSVideoPlayerActivity___00001");
        // The first highlights request goes out before the player is set up, and its results reach
        // items only later through onSuccess; a slide up before then finds the pool empty and
        // plays nothing new.
        getData();
        initializePlayer();
        LogUtils.t("ProgressQSVideoPlayerActivity___00002");
    }

    /**
     * Main-thread handler that only posts and cancels the delayed release runnable.
     */
    private Handler handler = new Handler();
    /**
     * Runs 15 s after onStop unless the activity resumes first. The position is saved only when
     * the state is not DemoQSVideoView.STATE_AUTO_COMPLETE, so the value kept earlier survives
     * that case.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(demoVideoView.getCurrentState() != DemoQSVideoView.STATE_AUTO_COMPLETE){
                position = demoVideoView.getPosition();
            }
            demoVideoView.release();
        }
    };

    /**
     * Binds the player view and the back button; the back button calls finish directly and skips
     * the player's own handling in onBackPressed.
     */
    private void initView() {
        demoVideoView =(DemoQSVideoView) findViewById(R.id.qs);
        m_add_leagues_head=(LinearLayout) findViewById(R.id.add_leagues_head);
        ImageButton btn_left_back=(ImageButton)this.findViewById(R.id.league_btn_left_back);
        btn_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        m_ll_viedo_player=(LinearLayout) findViewById(R.id.ll_viedo_player);
    }

    /**
     * Sets up the player view, attaches the event and slide listeners, and then plays the intent
     * source.
     */
    private void initializePlayer() {

        LogUtils.t("ProgressQSVideoPlayerActivity-m_videos_url:" + m_videos_url);

        demoVideoView.getCoverImageView().setImageResource(R.mipmap.ic_launcher);
        demoVideoView.enterFullMode = 2;
        demoVideoView.setAspectRatio(0);
        demoVideoView.setPlayListener(new PlayListener() {

            int mode;

            @Override
            public void onEvent(int what, Integer... extra) {
                // Only event DemoQSVideoView.EVENT_CLICK_VIEW carrying the close button's id is
                // handled, and it finishes the activity only when isSystemFloatMode() is true.
                if(what == DemoQSVideoView.EVENT_CLICK_VIEW && extra[0] == R.id.help_float_close){
                    if(demoVideoView.isSystemFloatMode()){
                        finish();
                    }
                }
            }

            @Override
            public void onMode(int mode) {
                this.mode = mode;
            }

            @Override
            public void onStatus(int status) {
                // When a video finishes on its own, the view only leaves window fullscreen; this
                // listener does not move on to another highlight.
                if(status == DemoQSVideoView.STATE_AUTO_COMPLETE){
                    demoVideoView.quitWindowFullscreen();
                }
            }
        });

        demoVideoView.setSlideUpOrDownListener(new DemoQSVideoView.SlideUpOrDownListener() {

            // Steps one entry back in the PlayedItems history and replays it; at index 0 it only
            // logs. Example: with history [A,B,C] and cur_video_index 2, a slide down plays B and
            // leaves the index at 1.
            @Override
            public void onSlideDown() {
                LogUtils.t("001-items.size()="+items.size()+",cur_video_index="+cur_video_index+",Played.size()="+PlayedItems.size());
                if(cur_video_index > 0) {
                    cur_video_index--;
                    String url = PlayedItems.get(cur_video_index);
                    play_All(url);
                    LogUtils.t("002-items.size()="+items.size()+",cur_video_index="+cur_video_index+",Played.size()="+PlayedItems.size());
                    // iSlide_Num counts slides in both directions. On every third counted slide it
                    // resets to 0, and an interstitial ad is loaded if AdCommon.getRandomAd(true)
                    // returns true. Example: counts 1 and 2 do nothing, and the third resets the
                    // counter and may show an ad.
                    iSlide_Num ++;
                    if(iSlide_Num % 3 ==0) {
                        iSlide_Num = 0;
                        if (AdCommon.getRandomAd(true)) {
                            AdCommon.loadInterstitialAd(ProgressQSVideoPlayerActivity.this, true, new AdCommon.onAdClickListener() {
                                @Override
                                public void AfterShowAd(int isOK) {
                                    LogUtils.t("ProgressQSVideoPlayerActivity--flag=" + isOK);
                                }
                            });
                        }
                    }
                } else {
                    LogUtils.t("demoVideoView.setSlideUpOrDownListener---down--no-data");
                }
            }

            // If fetched entries are waiting, it plays a random one and appends it to the history.
            // If none are waiting, it moves forward through the history when the index is behind
            // the end. In both cases it then asks for more data, unless five or more entries are
            // still waiting.
            @Override
            public void onSlide_Up() {

                LogUtils.t("demoVideoView.setSlideUpOrDownListener---up--items.size():"+items.size()+",cur_video_index="+cur_video_index);
                if(items.size()>0) {
                    int index=0;
                    if(items.size()>1) {
                        // nextInt(size) returns a value from 0 to size-1, so the pick is always a
                        // valid index; a single entry is taken directly at index 0.
                        index = new Random().nextInt(items.size());
                    }
                    LogUtils.t("001-items.size()="+items.size()+",index="+index+",cur_video_index="+cur_video_index+",Played.size()="+PlayedItems.size());
                    ReplayHighlightsBean bean = (ReplayHighlightsBean) items.get(index);
                    String url = bean.getVideos();
                    //将已播放数据放进已播放列队
                    items.remove(index);
                    PlayedItems.add(url);
                    // The index jumps to the new last entry even if the user had stepped back, so
                    // a fresh pick is added at the end instead of replacing the history ahead of
                    // the current position.
                    cur_video_index=(PlayedItems.size()-1);
                    iSlide_Num ++;
                    LogUtils.t("002-items.size()="+items.size()+",index="+index+",cur_video_index="+cur_video_index+",Played.size()="+PlayedItems.size());
                    play_All(url);

                    if(iSlide_Num % 3 ==0) {
                        iSlide_Num = 0;
                        if (AdCommon.getRandomAd(true)) {
                            AdCommon.loadInterstitialAd(ProgressQSVideoPlayerActivity.this, true, new AdCommon.onAdClickListener() {
                                @Override
                                public void AfterShowAd(int isOK) {
                                    LogUtils.t("ProgressQSVideoPlayerActivity--flag=" + isOK);
                                }
                            });
                        }
                    }


                    // With five or more entries still waiting, the method returns early and skips
                    // the reload at its end.
                    if(items.size()>=5) {
                        return;
                    }
                    LogUtils.t("demoVideoView.setSlideUpOrDownListener---加载数据--doLoadDataAgain()");
                } else {
                    LogUtils.t("003-items.size()="+items.size()+",cur_video_index="+cur_video_index+",Played.size()="+PlayedItems.size());
                    // With the pool empty, the history is replayed forward; at its end the slide
                    // plays nothing and the ad counter starts over.
                    if(cur_video_index<(PlayedItems.size()-1)) {
                        cur_video_index ++;
                        String url = PlayedItems.get(cur_video_index);
                        play_All(url);
                        LogUtils.t("004-items.size()="+items.size()+",cur_video_index="+cur_video_index+",Played.size()="+PlayedItems.size());
                        iSlide_Num ++;
                        if(iSlide_Num % 3 ==0) {
                            iSlide_Num = 0;
                            if (AdCommon.getRandomAd(true)) {
                                AdCommon.loadInterstitialAd(ProgressQSVideoPlayerActivity.this, true, new AdCommon.onAdClickListener() {
                                    @Override
                                    public void AfterShowAd(int isOK) {
                                        LogUtils.t("ProgressQSVideoPlayerActivity--flag=" + isOK);
                                    }
                                });
                            }
                        }

                    } else {
                        iSlide_Num =0;
                    }
                }
                // Reached when fewer than five entries remain or the pool was empty;
                // doLoadDataAgain decides whether a request may start.
                doLoadDataAgain();
            }

        });

        // The intent source is played only after both listeners are attached.
        play_All(m_videos_url);
    }


    /**
     * Each of these three wrappers logs and then calls play with a fixed decoder class:
     * AndroidMedia, IjkExoMedia or IjkMedia.
     */
    public void play_system_decode(String t_url) {
        LogUtils.t("系统硬解-play_system_decode-t_url:" + t_url);
        play(t_url, AndroidMedia.class);
    }

    public void play_ijk_exo_decode(String t_url) {
        LogUtils.t("ijk_exo解码-play_ijk_exo_decode-t_url:" + t_url);
        play(t_url, org.song.videoplayer.media.IjkExoMedia.class);
    }

    public void play_ijk_ffmepg_decode(String t_url) {
        LogUtils.t("ijk_ffmepg解码-play_ijk_ffmepg_decode-t_url:" + t_url);
        play(t_url, IjkMedia.class);
    }

    /**
     * The first playback and every swipe come through here, always with AndroidMedia and the JSON
     * list parsing in playMore.
     */
    public void play_All(String t_url) {
        LogUtils.t("系统硬解-play_All-t_url:" + t_url);
        playMore(t_url, AndroidMedia.class);
    }

    /**
     * Plays one url offered as two selectable entries, Tv and Phone, that point at the same
     * address; the previous playback is released and the decoder set before setUp.
     */
    private void play(String url, Class<? extends BaseMedia> decodeMedia) {
        demoVideoView.release();
        demoVideoView.setDecodeMedia(decodeMedia);
        Map<String, String> headers = new HashMap<>();
        Util.getUserAgent(context, "ExoPlayerDemo");
        if (!g_agent.isEmpty()) {
            headers.put("User-Agent", g_agent);
        }

        if (headers.size()>0) {
            QSVideo.Builder tvBuilder = QSVideo.Build(url);
            tvBuilder.title("");
            tvBuilder.definition("Tv");
            tvBuilder.resolution("Tv");
            tvBuilder.headers(headers);
            QSVideo.Builder phoneBuilder = QSVideo.Build(url);
            phoneBuilder.title("");
            phoneBuilder.definition("Phone");
            phoneBuilder.resolution("Phone");
            phoneBuilder.headers(headers);
            demoVideoView.setUp(new QSVideo[]{tvBuilder.build(), phoneBuilder.build()});
        } else {
            QSVideo.Builder tvBuilder = QSVideo.Build(url);
            tvBuilder.title("");
            tvBuilder.definition("Tv");
            tvBuilder.resolution("Tv");
            QSVideo.Builder phoneBuilder = QSVideo.Build(url);
            phoneBuilder.title("");
            phoneBuilder.definition("Phone");
            phoneBuilder.resolution("Phone");
            demoVideoView.setUp(new QSVideo[]{tvBuilder.build(), phoneBuilder.build()});
        }

        demoVideoView.play();
        this.decodeMedia = decodeMedia;
    }

    /**
     * url must be JSON array text whose objects each have name and url. Each object becomes one
     * source, with its name in the resolution slot and the shared User-Agent header. Example:
     * [{"name":"HD","url":"u1"},{"name":"SD","url":"u2"}] gives two sources labelled HD and SD.
     */
    private void playMore(String url, Class<? extends BaseMedia> decodeMedia) {
        demoVideoView.release();
        demoVideoView.setDecodeMedia(decodeMedia);
        Map<String, String> headers = new HashMap<>();
        Util.getUserAgent(context, "ExoPlayerDemo");
        if (!g_agent.isEmpty()) {
            headers.put("User-Agent", g_agent);
        }

        List<QSVideo> sources = new ArrayList<>();
        try {
            JSONArray videolist = new JSONArray(url);
            for (int i = 0; i < videolist.length(); i++) {
                // An object missing name or url is skipped by itself, and the rest of the list
                // still plays.
                try {
                    JSONObject videoitem = videolist.getJSONObject(i);
                    String t_remark = videoitem.getString("name");
                    String t_playcode = videoitem.getString("url");
                    QSVideo.Builder dataSourceBuilder=QSVideo.Build(t_playcode);
                    dataSourceBuilder.title("");
                    dataSourceBuilder.definition("");
                    dataSourceBuilder.resolution(t_remark);
                    dataSourceBuilder.headers(headers);
                    sources.add(dataSourceBuilder.build());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // If url is not a JSON array, the outer catch skips setUp and play, which leaves the
            // player released with nothing loaded.
            demoVideoView.setUp(sources);
            // Only this path turns on caching; play and play_list do not call openCache.
            demoVideoView.openCache();
            demoVideoView.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.decodeMedia = decodeMedia;
        // m_videos_url follows the last string requested, even one that failed to parse.
        this.m_videos_url=url;
    }

    /**
     * Plays a fixed list of three stream addresses as one multi-source setup with blank labels and
     * the User-Agent header; unlike playMore, it takes no input and does not turn on caching.
     */
    public void play_list(Class<? extends BaseMedia> decodeMedia) {
        demoVideoView.release();
        demoVideoView.setDecodeMedia(decodeMedia);
        Map<String, String> headers = new HashMap<>();
        if (!g_agent.isEmpty()) {
            headers.put("User-Agent", g_agent);
        }

        List<String> playlist = new ArrayList<>();
        playlist.add("https://clips-media-lln.warnermediacdn.com/ncaa/clips/2022-04/748606-a9c6bffc09b54c478f9a75c6b16d3f88/ts/hls_master_ph.m3u8");
        playlist.add("https://clips-media-aka.warnermediacdn.com/ncaa/clips/2022-01/604610-133a6969aca14c109b8d2743071d025a/ts/hls_master_ph.m3u8");
        playlist.add("https://clips-media-aka.warnermediacdn.com/ncaa/clips/2022-01/599722-db6d7acf560542099da39afe63782028/ts/hls_master_ph.m3u8");

        String t_url = playlist.get(0);

        List<QSVideo> sources = new ArrayList<>();
        for (String cur : playlist) {
            QSVideo.Builder dataSourceBuilder = QSVideo.Build(cur);
            dataSourceBuilder.title("");
            dataSourceBuilder.definition("");
            dataSourceBuilder.resolution("");
            dataSourceBuilder.headers(headers);
            sources.add(dataSourceBuilder.build());
        }

        demoVideoView.setUp(sources);
        demoVideoView.play();
        this.decodeMedia = decodeMedia;
    }



    @Override
    public void onBackPressed() {
        // While onBackPressed() is true, back never finishes the activity; it can only move the task to the
        // background.
        if (demoVideoView.onBackPressed()) {
            if (demoVideoView.isSystemFloatMode()) {
                moveTaskToBack(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When isSystemFloatMode() reports true, pause handling is skipped and playFlag keeps its earlier value.
        if(demoVideoView.isSystemFloatMode()){
            return;
        }
        playFlag = demoVideoView.isPlaying();
        demoVideoView.pause();
    }

    /**
     * If the activity returns within 15 s, the pending release is cancelled. If the runnable has
     * already run, position holds the saved spot and the player seeks there; the value is then
     * cleared so the next resume does not seek again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(playFlag){
            demoVideoView.play();
        }
        handler.removeCallbacks(runnable);
        if(position > 0){
            demoVideoView.seekTo(position);
            position = 0;
        }
    }

    /**
     * Schedules the release 15 s ahead so a quick return keeps the loaded player. In float mode
     * playback continues and no release is scheduled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(demoVideoView.isSystemFloatMode()){
            return;
        }
        handler.postDelayed(runnable, 15 * 1000);
    }

    /**
     * The float window is closed before release, and the pending runnable is removed so it cannot
     * run against the released view after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(demoVideoView.isSystemFloatMode()){
            demoVideoView.quitWindowFloat();
        }
        demoVideoView.release();
        handler.removeCallbacks(runnable);
    }
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
    }

    /**
     * 是否正在加载数据
     */
    protected boolean canLoadMore = false;
    /**
     * True from getData until onSuccess or onFailure. Over the same span canLoadMore is false, and
     * only onSuccess sets it back to true, so the two flags together gate doLoadDataAgain.
     */
    protected boolean isLoadingData = false;


    @Override
    public void onSuccess(int requestCode, Object result) {
        // Both flags drop first, so a slide during parsing cannot start a second request.
        // canLoadMore returns to true only after this response is handled, a null result included,
        // so the next slide can fetch again.
        canLoadMore = false;
        isLoadingData = false;
        if (result != null) {
            switch (requestCode) {
                case 4105:
                    String strData = (String) result;
                    try {
                        JSONObject jsonObject = null;
                        jsonObject = new JSONObject(strData);
                        JSONArray jsonArray = jsonObject.getJSONArray("highLights");
                        // lastId becomes the start of the next request. Example: a page that
                        // returns lastId 40 makes the next doInBackground call
                        // getHighlightsList(type, 40).
                        start = jsonObject.getInt("lastId");
                        isOver = jsonObject.getBoolean("isOver");
                        LogUtils.t("start:"+start);
                        LogUtils.t("isOver:"+isOver);
                        if (jsonArray.length() == 0) {
                            LogUtils.t("没有数据了");
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    JSONObject todayItem = jsonArray.getJSONObject(i);

                                    int id = todayItem.getInt("id");
                                    String title = todayItem.getString("title");
                                    String cover = todayItem.getString("cover");
                                    String date = todayItem.getString("date");
                                    String videos = todayItem.getString("videos");
                                    // Entries with an empty videos string, or one already in
                                    // urlHashMap, are dropped, so a page that repeats earlier
                                    // results adds nothing to items.
                                    if (TextUtils.isEmpty(videos)) {
                                        continue;
                                    }
                                    if (urlHashMap.containsKey(videos)) {
                                        continue;
                                    }
                                    ReplayHighlightsBean bean = new ReplayHighlightsBean();
                                    bean.setTitle(title);
                                    bean.setId(id);
                                    bean.setCate(type);
                                    bean.setUrl("");
                                    bean.setCover(cover);
                                    bean.setPubdate(date);
                                    bean.setPartName("");
                                    bean.setTitle_sub("");
                                    // videos holds the source list text that onSlide_Up later
                                    // passes to play_All, so it is the string that playMore
                                    // parses.
                                    bean.setVideos(videos);
                                    items.add(bean);
                                    // Marking the string as seen here stops later pages from
                                    // adding the same source again.
                                    urlHashMap.put(videos, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached even when the JSON parse failed; items stay as they were, but
                    // another fetch is allowed.
                    canLoadMore = true;
                    break;
            }
        } else {
            canLoadMore = true;
        }
    }

    public void onShowLoading() {
    }

    public void onHideLoading() {
    }

    /**
     * After a failure canLoadMore stays false, so doLoadDataAgain starts no more requests; only a
     * direct call to getData can start one.
     */
    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        isLoadingData = false;
        canLoadMore = false;
    }

    /**
     * For code 4105 it fetches with the current type and start cursor; an HttpException or any
     * other code returns null.
     */
    @Override
    public Object doInBackground(int requestCode, String parameter) {
        switch (requestCode) {
            case 4105:
                try {
                    return action.getHighlightsList(type, start);
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
        }
        return null;
    }

    /**
     * Fetches only when no request is running and onSuccess has handled the last response; before
     * the first response arrives, canLoadMore is still false.
     */
    public void doLoadDataAgain() {
        LogUtils.t("doLoadDataAgain:isLoadingData="+isLoadingData+",canLoadMore="+canLoadMore);
        if (isLoadingData == false && canLoadMore == true) {
            LogUtils.e("0000000000开始重新加载数据000000000");
            getData();
        }
    }
    /**
     * Checks only isLoadingData, so it can start a request even after a failure. Clearing
     * canLoadMore and setting isLoadingData before request stops slides from starting a second
     * request in the meantime.
     */
    public void getData() {
        if (isLoadingData == false) {
            canLoadMore = false;
            isLoadingData = true;
            request(4105);
        }
    }
    /**
     * 上下滑动监听
     */
    protected int iSlide_Num = 0;
    private View.OnTouchListener touchListener = null;

}
