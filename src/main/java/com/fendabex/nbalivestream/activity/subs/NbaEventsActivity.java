/*
 * Shows a paged, pull-to-refresh list of NBA events, with banner ad rows mixed in. getData asks
 * for tag 4097, and doInBackground answers that tag by calling action.getGame with type, page and
 * pagesize. onSuccess parses the result as a JSON array of events, adds one row per event, puts an
 * ad row after every third game, and then hands items to the adapter. The isLoadingData and
 * canLoadMore flags and the page counter are shared by onCreate, onRefresh, the scroll listener
 * and the result callbacks. Together they keep at most one request in flight.
 */
package com.fendabex.nbalivestream.activity.subs;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.activity.BaseActivity;
import com.fendabex.nbalivestream.adapter.multitype.MultiTypeAdapter;
import com.fendabex.nbalivestream.adapter.multitype.OnLoadMoreListener;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.fendabex.nbalivestream.util.entity.EventsNFL_NBA_NCAAF_Bean;
import com.fendabex.nbalivestream.util.entity.EventsNFL_NBA_NCAAF_ViewBinder;
import com.fendabex.nbalivestream.util.entity.Events_AD_Bean;
import com.fendabex.nbalivestream.util.entity.Events_AD_ViewBinder;
import com.fendabex.nbalivestream.util.entity.GameEmptyBean;
import com.fendabex.nbalivestream.util.entity.GameEmptyViewBinder;
import com.fendabex.nbalivestream.util.entity.LoadingBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndViewBinder;
import com.fendabex.nbalivestream.util.entity.LoadingViewBinder;
import com.fendabex.nbalivestream.util.network.http.HttpException;
import com.fendabex.nbalivestream.widget.RecyclerViewNoBugGridLayoutManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NBA界面
 */
public class NbaEventsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * canLoadMore is true only after a non-empty page was applied, or again after a failed next
     * page. Other failures and the end of data clear it.
     */
    protected boolean canLoadMore = false;
    /**
     * Set once a request starts and cleared only by onSuccess or onFailure; while it is true,
     * onRefresh and doLoadDataAgain return at once.
     */
    protected boolean isLoadingData = false;

    protected MultiTypeAdapter adapter;
    /**
     * The one list the adapter shows; rows are changed in place here, then passed to the adapter
     * again with setItems.
     */
    List<Object> items = new ArrayList<>();

    private RelativeLayout rl_progress;
    private View layout_nodate;

    /**
     * One column, so every row spans the full width.
     */
    private static final int SPAN_COUNT = 1;

    /**
     * Counts from 1; a refresh sets it back to 1, and onSuccess clears the list when it is 1.
     */
    private int page = 1;
    private int pagesize = 20;

    private String type = "NBA";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Banner ads parsed from preferences by initAdList, in a partly shuffled order.
     */
    List<Events_AD_Bean> ad_items = new ArrayList<>();
    /**
     * Round-robin cursor into ad_items used by getAdItem; onSuccess sets it back to 0 for each
     * page.
     */
    int mCur_ad_index = 0;
    /**
     * An ad row follows every third parsed game row.
     */
    int mItem_num_for_id = 3;
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_events_new);
        ZZApplication.getInstance().addActivity(this);
        setHeadVisibility(View.GONE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sps = new SharedPreferencesSettings(this);
        initAdList();

        rl_progress = findViewById(R.id.rl_progress);
        layout_nodate = findViewById(R.id.layout_nodate);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        //recycler-view
        adapter = new MultiTypeAdapter();
        // Keeps a reference to this binder so its update callback can be wired up below.
        EventsNFL_NBA_NCAAF_ViewBinder eventsNFLNBA_NCAAF_viewBinder = new EventsNFL_NBA_NCAAF_ViewBinder(type, null, this);
        adapter.register(EventsNFL_NBA_NCAAF_Bean.class, eventsNFLNBA_NCAAF_viewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        adapter.register(Events_AD_Bean.class, new Events_AD_ViewBinder(type, NbaEventsActivity.this));
        adapter.register(GameEmptyBean.class, new GameEmptyViewBinder());

        // When the binder reports an update, the whole list is redrawn.
        eventsNFLNBA_NCAAF_viewBinder.setItemClickListener(new EventsNFL_NBA_NCAAF_ViewBinder.onItemClickListener() {
            @Override
            public void onupdate() {
                adapter.notifyDataSetChanged();
            }
        });

        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);

        // Every branch, and the out-of-range fallback, returns SPAN_COUNT, so each row takes the
        // one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    Object bean = items.get(position);
                    if (bean instanceof LoadingBean) {
                        return SPAN_COUNT;
                    } else if (bean instanceof LoadingEndBean) {
                        return SPAN_COUNT;
                    } else {
                        return SPAN_COUNT;
                    }
                } catch (Exception e) {
                }
                return SPAN_COUNT;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        //recycler-view load more
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });

        //refresh load
        showLoading();
        getData();
        // Stays true until onSuccess or onFailure clears it, which blocks refresh and load-more
        // for the first page.
        isLoadingData = true;
    }

    /**
     * Loads the next page: it shows a LoadingBean footer row, and onSuccess later removes the
     * footer or turns it into an end marker.
     */
    public void doLoadDataAgain() {
        if (isLoadingData) {
            return;
        }

        items.add(new LoadingBean());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // The page advances only inside the delayed runnable, 100 ms after the footer is shown; the
        // request counts as in flight from now, so a refresh cannot start another meanwhile.
        isLoadingData = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getData();
            }
        }, 100);
    }

    /**
     * Rebuilds ad_items from the "adReturn" preference, a JSON object whose "bannerAds" array
     * holds entries with posi, image, link and a numeric percent string. If the preference is
     * missing or not valid JSON, the outer catch fires after the clear, and the list is left
     * empty.
     */
    public void initAdList() {
        try {
            ad_items.clear();
            String ad_json = sps.getPreferenceValue("adReturn", "");
            JSONObject ja_ad_json = new JSONObject(ad_json);
            JSONArray adArr = ja_ad_json.getJSONArray("bannerAds");

            if (adArr != null && adArr.length() > 0) {

                for (int i = 0; i < adArr.length(); i++) {
                    try {
                        // An entry that lacks a field, or whose percent does not parse as a
                        // double, is skipped by the inner catch; later entries still load.
                        JSONObject adObj = adArr.getJSONObject(i);
                        String posi = adObj.getString("posi");
                        String image = adObj.getString("image");
                        String link = adObj.getString("link");
                        String percent = adObj.getString("percent");
                        double dPercent = Double.parseDouble(percent);

                        Events_AD_Bean adItem = new Events_AD_Bean();
                        adItem.setPosi(posi);
                        adItem.setImgUrl(image);
                        adItem.setLinkUrl(link);
                        adItem.setPercent(dPercent);

                        // Roughly a coin flip that decides how the new ad is placed.
                        if ((new Random().nextInt(16101) % 2) == 0) {

                            int cur_ad_sie = ad_items.size();
                            if (cur_ad_sie <= 2) {
                                ad_items.add(0, adItem);
                            } else {
                                // Index is in 0..size-2, so the ad never goes at the end; with 4
                                // ads, nextInt(3) picks 0, 1 or 2. Lists of up to 2 ads get the
                                // new one at the front instead.
                                int cur_index = new Random().nextInt(cur_ad_sie - 1);
                                ad_items.add(cur_index, adItem);
                            }

                        } else {

                            int cur_ad_sie = ad_items.size();
                            // Only at sizes 10, 15, 20 and so on does this branch insert at a
                            // random index below the end; at every other size, 5 included, it
                            // appends.
                            if (cur_ad_sie > 5 && (cur_ad_sie % 5) == 0) {
                                int cur_index = new Random().nextInt(cur_ad_sie - 1);
                                ad_items.add(cur_index, adItem);
                            } else {
                                ad_items.add(adItem);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the ad at the cursor and moves the cursor on. Once the cursor is past the end it
     * wraps to 0, so two ads come out as a0, a1, a0, a1. It returns null only when ad_items is
     * empty.
     */
    public Events_AD_Bean getAdItem() {
        Events_AD_Bean ret = null;
        try {
            if (ad_items.size() > mCur_ad_index) {
                ret = ad_items.get(mCur_ad_index);
                mCur_ad_index++;
            } else {
                mCur_ad_index = 0;
                if (ad_items.size() > mCur_ad_index) {
                    ret = ad_items.get(mCur_ad_index);
                    mCur_ad_index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 创建admob广告的占位广告项
     */
    public Events_AD_Bean getAdItem_ForAdMod() {
        // Each call builds a new bean whose posi, image and link are all "-1" and whose percent is
        // 1.0.
        Events_AD_Bean ret = null;
        try {
            ret = new Events_AD_Bean();
            ret.setPosi("-1");
            ret.setImgUrl("-1");
            ret.setLinkUrl("-1");
            ret.setPercent(1.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Uses whatever page holds now, so callers set page before calling.
     */
    public void getData() {
        request(4097);
    }

    /**
     * Only tag 4097 is handled; any other tag, or an HttpException from getGame, gives a null
     * result.
     */
    @Override
    public Object doInBackground(int tag, String parameter) {
        String ret = null;

        switch (tag) {

            case 4097:
                try {
                    ret = action.getGame(type, page, pagesize);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
        }
        return ret;
    }

    /**
     * Both indicator changes are posted through the view, so they run on its message queue rather
     * than right away.
     */
    public void onShowLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Ignored while a request is in flight. Otherwise it restarts from page 1, so onSuccess
     * replaces the list instead of appending to it.
     */
    @Override
    public void onRefresh() {
        if (isLoadingData) {
            return;
        }

        onShowLoading();
        page = 1;
        getData();
        isLoadingData = true;
        LogUtils.t("onRefresh----8888888--"+"nab-event");
        try {//每次下拉都有概率请求广告
            if(AdCommon.getRandomAd(true)){
                LogUtils.t("onRefresh----8888888--"+"nab-event----ad");
                AdCommon.loadInterstitialAd(this,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int tag, final Object data) {
        // Both flags are cleared for every outcome; canLoadMore is turned on again only when a
        // page is applied at the end of this method.
        try {
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
            showUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null result has already reset the loading flags and shown the list, so the current
        // items stay on screen; a failed next page drops its loading footer so paging resumes.
        if (data == null) {
            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                page--; // asked for again
                canLoadMore = true;
            }
            return;
        }

        switch (tag) {

            case 4097:
                try {
                    // The first page replaces the list, for a refresh as well as the initial load.
                    if (page == 1) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }

                    try {
                        // The ad list is reread for each response, so it picks up the current
                        // preference and a fresh random order.
                        initAdList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONArray jsonArray = new JSONArray((String) data);
                    // An empty page stops paging: a pending footer becomes an end marker, and a
                    // list left empty by the page-1 clear shows the empty-games row.
                    if (jsonArray.length() == 0) {
                        onShowNoMore();
                        return;
                    }

                    // Removes the loading footer added by doLoadDataAgain before the new rows are
                    // appended.
                    if (items.size() > 1) {
                        if (items.get(items.size() - 1) instanceof LoadingBean) {
                            items.remove(items.size() - 1);
                        }
                    }
                    // Each page starts its ads from the first ad in ad_items.
                    mCur_ad_index = 0;

                    boolean is_ad_show_for_id = false;
                    int real_game_item_index = 0;

                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // startDate, status, liveStream, eventId and both teams'
                                // tournament, longName and fullName are required, as is the away
                                // shortName. If any is missing, getString throws and this event is
                                // skipped. Optional fields become "".
                                String startDate = jsonObject.getString("startDate");
                                String status = jsonObject.getString("status");
                                String liveStream = jsonObject.getString("liveStream");
                                if (TextUtils.isEmpty(liveStream)) {
                                    liveStream = "";
                                }
                                String eventId = jsonObject.getString("eventId");
                                EventsNFL_NBA_NCAAF_Bean eventsNFLNBA_ncaaf_bean = new EventsNFL_NBA_NCAAF_Bean();
                                eventsNFLNBA_ncaaf_bean.setStatus(status);
                                eventsNFLNBA_ncaaf_bean.setStartDate(startDate);
                                eventsNFLNBA_ncaaf_bean.setLiveStream(liveStream);
                                eventsNFLNBA_ncaaf_bean.setEventId(eventId);
                                eventsNFLNBA_ncaaf_bean.setVipLiveStream(jsonObject.has("vipLiveStream") ? jsonObject.getString("vipLiveStream") : "");

                                JSONObject homeJson = jsonObject.getJSONObject("home");
                                String homeid = homeJson.has("id") ? homeJson.getString("id") : "";
                                String homeTournament = homeJson.getString("tournament");
                                String homeDivision = homeJson.has("division") ? homeJson.getString("division") : "";
                                String homeLongName = homeJson.getString("longName");
                                String home_fullName = homeJson.getString("fullName");
                                String home_rankInDivision = homeJson.has("rankInDivision") ? homeJson.getString("rankInDivision") : "";
                                String home_record = homeJson.has("record") ? homeJson.getString("record") : "";
                                String home_urlTeam = homeJson.has("urlTeam") ? homeJson.getString("urlTeam") : "";
                                String home_shortName = homeJson.has("shortName") ? homeJson.getString("shortName") : "";
                                String home_winner = homeJson.has("winner") ? homeJson.getString("winner") : "";
                                String home_score = homeJson.has("score") ? homeJson.getString("score") : "";
                                String home_lineScores = homeJson.has("lineScores") ? homeJson.getString("lineScores") : "";

                                EventsNFL_NBA_NCAAF_Bean.Home home = new EventsNFL_NBA_NCAAF_Bean.Home();
                                home.setId(homeid);
                                home.setTournament(homeTournament);
                                home.setDivision(homeDivision);
                                home.setLongName(homeLongName);
                                home.setFullName(home_fullName);
                                home.setRankInDivision(home_rankInDivision);
                                home.setRecord(home_record);
                                home.setUrlTeam(home_urlTeam);
                                home.setShortName(home_shortName);
                                home.setWinner(home_winner);
                                home.setScore(home_score);
                                home.setLineScores(home_lineScores);
                                eventsNFLNBA_ncaaf_bean.setHome(home);

                                JSONObject awayJson = jsonObject.getJSONObject("away");
                                String awayid = awayJson.has("id") ? awayJson.getString("id") : "";
                                String awayTournament = awayJson.getString("tournament");
                                String awayDivision = awayJson.has("division") ? awayJson.getString("division") : "";
                                String awayLongName = awayJson.getString("longName");
                                String away_fullName = awayJson.getString("fullName");
                                String away_rankInDivision = awayJson.has("rankInDivision") ? awayJson.getString("rankInDivision") : "";
                                String away_record = awayJson.has("record") ? awayJson.getString("record") : "";
                                String away_urlTeam = awayJson.has("urlTeam") ? awayJson.getString("urlTeam") : "";
                                String away_shortName = awayJson.getString("shortName");
                                String away_winner = awayJson.has("winner") ? awayJson.getString("winner") : "";
                                String away_score = awayJson.has("score") ? awayJson.getString("score") : "";
                                String away_lineScores = awayJson.has("lineScores") ? awayJson.getString("lineScores") : "";

                                EventsNFL_NBA_NCAAF_Bean.Away away = new EventsNFL_NBA_NCAAF_Bean.Away();
                                away.setId(awayid);
                                away.setTournament(awayTournament);
                                away.setDivision(awayDivision);
                                away.setLongName(awayLongName);
                                away.setFullName(away_fullName);
                                away.setRankInDivision(away_rankInDivision);
                                away.setRecord(away_record);
                                away.setUrlTeam(away_urlTeam);
                                away.setShortName(away_shortName);
                                away.setWinner(away_winner);
                                away.setScore(away_score);
                                away.setLineScores(away_lineScores);
                                eventsNFLNBA_ncaaf_bean.setAway(away);

                                items.add(eventsNFLNBA_ncaaf_bean);

                                // Counts only games that parsed fully. An ad follows game 3, 6,
                                // and so on: 7 games give G G G A G G G A G.
                                real_game_item_index++;
                                if (real_game_item_index > 0) {
                                    if ((real_game_item_index % mItem_num_for_id) == 0) {
                                        Events_AD_Bean adItem = null;

                                        // Our own banners come from ad_items; otherwise, if
                                        // third-party banners are on, a placeholder bean is used;
                                        // with neither, no ad is added.
                                        if (ZZApplication.showOurBanner) {
                                            adItem = getAdItem();
                                        } else if (ZZApplication.showThirdBanner) {
                                            adItem = getAdItem_ForAdMod();
                                        }

                                        if (adItem != null) {
                                            is_ad_show_for_id = true;
                                            items.add(adItem);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        // Fallback for pages too short to reach the third game: if no ad was
                        // placed and the cursor never moved, one ad is appended. For example, 2
                        // games give G G A.
                        if ((is_ad_show_for_id == false) && (mCur_ad_index == 0) && (real_game_item_index > 0)) {
                            Events_AD_Bean adItem = null;

                            if (ZZApplication.showOurBanner) {
                                adItem = getAdItem();
                            } else if (ZZApplication.showThirdBanner) {
                                adItem = getAdItem_ForAdMod();
                            }

                            if (adItem != null) {
                                items.add(adItem);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The adapter is given the list and redrawn only after all rows and ads are
                    // added.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // Paging is turned on only here, once a non-empty page has been applied.
                    canLoadMore = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Clears both flags and shows the list, leaving the current rows as they are. Paging stays off
     * until a later successful page sets canLoadMore again.
     */
    @Override
    public void onFailure(int tag, int code, Object msgObj) {
        try {
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
            showUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces a trailing loading footer with an end marker, but only when the list holds more
     * than one row.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
        // After a page-1 clear and an empty response, the list has no rows, so a single
        // empty-games row is shown instead.
        if (items.size() == 0) {
            items.add(new GameEmptyBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        canLoadMore = false;
    }

    /**
     * The progress view, the no-data view and the list are shown one at a time by these three
     * methods.
     */
    public void showLoading() {
        rl_progress.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public void showNoData() {
        rl_progress.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Called on every response, success or failure, so the list replaces the progress view from
     * the first reply on.
     */
    public void showUI() {
        rl_progress.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
