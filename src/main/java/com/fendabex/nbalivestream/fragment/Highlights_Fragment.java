/*
 * Shows a paged, pull-to-refresh list of highlight videos of one type, loaded through request id
 * 4105. doInBackground fetches the page after the cursor start. onSuccess turns the highLights
 * array into ReplayHighlightsBean rows, stores lastId as the next cursor and isOver as the end
 * flag. Reaching the bottom calls doLoadDataAgain, which adds a LoadingBean row; the next success
 * removes it, or onShowNoMore swaps it for a LoadingEndBean. Refresh, scrolling and the response
 * handlers share isLoadingData and canLoadMore, so refresh and paging start nothing while a load
 * is flagged as running.
 */
package com.fendabex.nbalivestream.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.activity.subs.Replay_Highlights_Activity;
import com.fendabex.nbalivestream.adapter.multitype.MultiTypeAdapter;
import com.fendabex.nbalivestream.adapter.multitype.OnLoadMoreListener;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.fendabex.nbalivestream.util.entity.LoadingBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndViewBinder;
import com.fendabex.nbalivestream.util.entity.LoadingViewBinder;
import com.fendabex.nbalivestream.util.entity.ReplayHighlightsBean;
import com.fendabex.nbalivestream.util.entity.ReplayHighlightsBeanViewBinder;
import com.fendabex.nbalivestream.util.network.http.HttpException;
import com.fendabex.nbalivestream.widget.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Highlights_Fragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Category sent with the highlights request and stamped on each bean; read from the arguments
     * in initView.
     */
    private String type;
    private int page = 0;
    /**
     * Cursor sent to the server: 0 asks for the first page and makes onSuccess clear the list, and
     * after each success it holds the reply's lastId, e.g. a reply with lastId 57 makes the next
     * request ask from 57.
     */
    private int start = 0;
    private int pagesize = 20;
    /**
     * Copied from the reply's isOver; while true the scroll listener refuses to page, and
     * onRefresh sets it back to false.
     */
    boolean isOver = false;
    /**
     * Rows the adapter shows: ReplayHighlightsBean entries plus trailing loading or end marker
     * rows.
     */
    List<Object> items = new ArrayList<>();
    List<String> itemUrls = new ArrayList<>();
    private static final int SPAN_COUNT = 1;
    protected MultiTypeAdapter adapter;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set true only after a page is appended or a failed next page's loading row is dropped; the
     * scroll listener clears it before loading.
     */
    protected boolean canLoadMore = false;
    /**
     * True from the start of a request until onSuccess or onFailure; onRefresh and doLoadDataAgain
     * do nothing while it is set.
     */
    protected boolean isLoadingData = false;
    private RelativeLayout rl_progress;

    /**
     * String.valueOf turns a null type into the text "null" before it is stored.
     */
    public static Fragment newInstance(String type) {
        Fragment fragment = new Highlights_Fragment();
        Bundle args = new Bundle();
        args.putString("type", String.valueOf(type));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs request 4105 with the current type and start cursor and returns the raw reply, or null
     * when the HTTP call throws; any other id yields null.
     */
    @Override
    public Object doInBackground(int requestId, String parameter) {
        Object result = null;
        switch (requestId) {
            case 4105:
                try {
                    result = action.getHighlightsList(type,start);
                } catch (HttpException e) {
                    e.printStackTrace();
                    result = null;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Appends a loading row now and starts the request 100 ms later. isLoadingData is set at once,
     * so a refresh cannot start a second request meanwhile.
     */
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            isLoadingData = true;
            // Handler() binds to the calling thread's Looper, so the delayed fetch runs on that
            // thread.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    page++;
                    getData();
                }
            }, 100);
        }
    }

    /**
     * Every load, whether first, next page or refresh, uses request id 4105; the page that comes
     * back depends on type and start.
     */
    public void getData() {
        request(4105);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_highlights_multi;
    }

    @Override
    protected void initData() {
        // The flag is set so a pull-to-refresh during the first load is ignored.
        getData();
        isLoadingData = true;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
        }
        rl_progress = findView(R.id.rl_progress);
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        // 设置刷新监听
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();
        // The cast needs this fragment to be hosted by Replay_Highlights_Activity; any other host
        // throws ClassCastException here.
        adapter.register(ReplayHighlightsBean.class, new ReplayHighlightsBeanViewBinder(((Replay_Highlights_Activity) getActivity()),type));
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(getContext(), SPAN_COUNT);

        // Every row type returns 1, so with SPAN_COUNT 1 each row fills the whole width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object o = items.get(position);
                if (o instanceof LoadingBean) {
                    return 1;
                } else if (o instanceof LoadingEndBean) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Clearing canLoadMore first means repeated scroll callbacks before the reply
                // start only one load.
                if (canLoadMore == true && isOver == false) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
        // The list stays hidden behind rl_progress until a response calls showUI.
        showLoading();
        page = 0;
        start = 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFailure(int requestId, int state, Object result) {
        try {
            isLoadingData = false;
            // After a failure canLoadMore stays false and any loading row is kept, so scroll
            // paging stays off until a later success re-arms it.
            canLoadMore = false;
            // 隐藏刷新的进度条
            onHideLoading();
            showUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHideLoading() {
        // Posting queues the change on the view's message queue, so it runs on the UI thread.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Ignored while a load is flagged; otherwise start 0 makes the reply replace the list.
        if (!isLoadingData) {
            onShowLoading();
            page = 0;
            start = 0;
            isOver = false;
            getData();
            isLoadingData = true;
            LogUtils.t("onRefresh----8888888--nab-news");
            // Ad errors are caught and logged, so they cannot cancel the refresh already
            // requested.
            try {
                // An interstitial is loaded only when AdCommon.getRandomAd returns true.
                if (AdCommon.getRandomAd(true)) {
                    LogUtils.t("onRefresh----8888888--nab-news----ad");
                    // 加载插屏广告
                    AdCommon.loadInterstitialAd(getActivity(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onShowLoading() {
        // 显示刷新的加载图，最顶部
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void onShowNoMore() {
        // The trailing loading row becomes the end marker only when the list has more than one
        // row; with one row or none nothing changes, but paging is still disarmed.
        if (this.items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                //删除开始上啦刷新的视图
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        }
        canLoadMore = false;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        // Flags and views are reset before the null check so a null result still clears the
        // spinners; a failed next page also drops its loading row so paging resumes.
        try {
            isLoadingData = false;
            canLoadMore = false;
            // 隐藏刷新加载图
            onHideLoading();
            showUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                canLoadMore = true;
            }
            return;
        }
        switch (requestId) {
            case 4105:
                try {
                    JSONObject response = new JSONObject((String) result);
                        // 更新items
                        if (start == 0) {
                            items.clear();
                            itemUrls.clear();
                            adapter.notifyDataSetChanged();
                        }
                        JSONArray dataArray = response.getJSONArray("highLights");
                        start = response.getInt("lastId");
                        isOver = response.getBoolean("isOver");
                        LogUtils.t("start:" + start);
                        LogUtils.t("isOver:" + isOver);
                        // An empty page ends paging: the loading row becomes the end marker and
                        // canLoadMore stays false.
                        if (dataArray.length() == 0) {
                            onShowNoMore();
                        } else {
                            // 如果已经有底部刷新加载视图了，需要删除
                            if (this.items.size() > 1) {
                                if (items.get(items.size() - 1) instanceof LoadingBean) {
                                    items.remove(items.size() - 1);
                                }
                            }
                            for (int i = 0; i < dataArray.length(); i++) {
                                // A bad entry is only logged and skipped and the rest of the page
                                // is still added, e.g. if entry 3 of 20 lacks cover, 19 rows
                                // appear.
                                try {
                                    JSONObject entry = dataArray.getJSONObject(i);

                                    int id = entry.getInt("id");
                                    String title = entry.getString("title");
                                    String cover = entry.getString("cover");
                                    String date = entry.getString("date");
                                    String videos = entry.getString("videos");

                                    ReplayHighlightsBean bean = new ReplayHighlightsBean();
                                    bean.setTitle(title);
                                    bean.setId(id);
                                    // The category comes from this fragment's type, and url, part
                                    // name and subtitle stay empty; the video data is carried in
                                    // videos.
                                    bean.setCate(type);
                                    bean.setUrl("");
                                    bean.setCover(cover);
                                    bean.setPubdate(date);
                                    bean.setPartName("");
                                    bean.setTitle_sub("");
                                    bean.setVideos(videos);
                                    items.add(bean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            // A non-empty page re-arms paging, though the scroll listener still
                            // refuses while isOver is true.
                            canLoadMore = true;
                        }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks a required key is only logged; the flags
                    // were already reset above.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full-screen progress state: only rl_progress is visible.
     */
    public void showLoading() {
        rl_progress.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public void showUI() {
        rl_progress.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
