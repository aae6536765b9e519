/*
 * Shows a paged list of news items in a RecyclerView, with pull-to-refresh and more pages loaded
 * as the user scrolls. onCreate, onRefresh and doLoadDataAgain all end in getData, which issues
 * request tag 4103. doInBackground answers that tag by fetching the list for the current start
 * cursor, and onSuccess or onFailure handle the outcome. The shared items list backs the adapter
 * and holds NewsBean rows, plus a LoadingBean or LoadingEndBean footer at the end while paging.
 * isLoadingData, canLoadMore and isOver gate loads so they do not overlap, and paging stops once
 * the server reports the end.
 */
package com.fendabex.nbalivestream.activity.subs;

import android.os.Bundle;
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
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.fendabex.nbalivestream.util.entity.LoadingBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndViewBinder;
import com.fendabex.nbalivestream.util.entity.LoadingViewBinder;
import com.fendabex.nbalivestream.util.entity.NewsBean;
import com.fendabex.nbalivestream.util.entity.NewsBeanViewBinder;
import com.fendabex.nbalivestream.util.network.http.HttpException;
import com.fendabex.nbalivestream.widget.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NbaNewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * With one span, every row fills the full width. The span lookup below returns SPAN_COUNT for
     * footer rows, so footers would stay full width if this value were raised.
     */
    private static final int SPAN_COUNT = 1;
    Random random;

    /**
     * Set true only after a page adds rows, or after a failed next page drops its footer. The
     * scroll listener clears it before asking again, so a burst of scroll events starts at most
     * one next-page load.
     */
    protected boolean canLoadMore = false;
    /**
     * True from the moment a request starts until onSuccess or onFailure clears it.
     * doLoadDataAgain and onRefresh return at once while it is set.
     */
    protected boolean isLoadingData = false;

    /**
     * Backs the adapter: NewsBean rows in server order, with a LoadingBean or LoadingEndBean
     * footer appended during paging.
     */
    List<Object> items = new ArrayList<>();
    List<String> itemUrls = new ArrayList<>();
    int beforeItemsLength = 0;

    private RelativeLayout rl_progress;
    private int page = 0;
    /**
     * Paging cursor for each request. 0 means the first page; after that it holds the lastId from
     * the latest response.
     */
    private int start = 0;
    private int pagesize = 20;
    private String type = "NBA";

    /**
     * Copied from the response's isOver flag. While it is true the scroll listener starts no
     * further page; onRefresh clears it.
     */
    boolean isOver = false;
    /**
     * Runs the fetch for tag 4103, the tag getData passes to request, and returns the raw response
     * that onSuccess casts to String. An HttpException is printed and null is returned, which
     * onSuccess handles as a failed load. Any other tag yields null.
     */
    @Override
    public Object doInBackground(int action_tag, String parameter) {

        Object obj = null;
        switch (action_tag) {
            // news list request
            case 4103:
                try {
                    // start is read when this runs, so it must already hold the cursor for the
                    // page wanted: 0 for the first page, otherwise the last lastId.
                    obj = action.getNewsList(type, start);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return obj;
    }

    /**
     * Adds a LoadingBean footer row, then asks for the next page after 100 ms. isLoadingData is
     * set at once, so during those 100 ms the guard above and onRefresh block a second request.
     */
    public void doLoadDataAgain() {
        if(isLoadingData) return;
        items.add(new LoadingBean());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        isLoadingData = true;
        // The Handler is bound to the calling thread's looper, so getData runs there after the
        // delay, once the footer row has been laid out.
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                page += 1;
                getData();
            }
        }, 100);

    }

    /**
     * All three load paths (first page, refresh, next page) pass through here. Which page comes
     * back depends only on start.
     */
    public void getData() {
        request(4103);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_news_multi);
        ZZApplication.getInstance().addActivity(this);
        setHeadVisibility(View.GONE);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // items only ever holds NewsBean, LoadingBean and LoadingEndBean objects, so these three
        // binders cover every row.
        adapter = new MultiTypeAdapter();
        adapter.register(NewsBean.class, new NewsBeanViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        final GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // position indexes items directly, so items must stay the list the adapter shows.
                // With SPAN_COUNT 1, a footer and a news row both get span 1.
                final Object item = items.get(position);
                if (item instanceof LoadingBean) {
                    return SPAN_COUNT;
                } else if (item instanceof LoadingEndBean) {
                    return SPAN_COUNT;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // A next page is asked for only after the previous page added rows and while the server
        // has not reported the end.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    if(isOver) return;
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });

        // The full-screen progress view replaces the list until the first response arrives. start
        // = 0 makes onSuccess clear items before adding the first page.
        showLoading();
        page = 0;
        start = 0;
        getData();
        // Set after getData, so the guards in doLoadDataAgain and onRefresh block while the first
        // page loads.
        isLoadingData = true;
    }

    /**
     * Hides both loading views and leaves canLoadMore false, so no next page is asked for until a
     * later request succeeds.
     */
    @Override
    public void onFailure(int action_tag, int statusCode, Object info) {
        try {
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
            showUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHideLoading() {
        // Posted to the view, so the spinner change runs on the UI thread after work already
        // queued there.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {

        // A pull made while a load is running is ignored. The spinner that SwipeRefreshLayout
        // shows on its own is then hidden by onHideLoading when the running load ends.
        if (!isLoadingData) {
            onShowLoading();
            // With start back at 0, the next onSuccess clears items. Clearing isOver lets paging
            // begin again.
            page = 0;
            start = 0;
            isOver = false;
            getData();
            isLoadingData = true;

            LogUtils.t("onRefresh----8888888--nab-news");
            try {
                // Each accepted pull may show an interstitial when AdCommon.getRandomAd(true)
                // returns true. An exception from the ad code is printed and does not stop the
                // refresh already started.
                if (AdCommon.getRandomAd(true)) {
                    LogUtils.t("onRefresh----8888888--nab-news----ad");
                    AdCommon.loadInterstitialAd(this, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void onShowLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Turns a trailing LoadingBean into a LoadingEndBean: for example, [20 news, LoadingBean]
     * becomes [20 news, LoadingEndBean]. A list of size 1 or less is left unchanged, and
     * canLoadMore is cleared in every case.
     */
    public void onShowNoMore() {
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        }
        canLoadMore = false;
    }

    @Override
    public void onSuccess(int action_tag, Object object) {
        // Loading state is cleared before the null check, so a failed request still hides the
        // spinners and allows another load; a failed next page also drops its loading footer so
        // paging resumes.
        try {
            isLoadingData = false;
            canLoadMore = false;
            onHideLoading();
            showUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == object) {
            if (items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                adapter.notifyDataSetChanged();
                canLoadMore = true;
            }
            return;
        }

        switch (action_tag) {
            case 4103: {
                String result = (String) object;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A zero cursor marks a first-page load, so old rows are dropped before new
                    // ones are added. This check must come before start is overwritten below.
                    if (start == 0) {
                        items.clear();
                        itemUrls.clear();
                        adapter.notifyDataSetChanged();
                    }

                    JSONArray array = jsonObject.getJSONArray("news");
                    // If news, lastId or isOver is missing, the JSON getters throw. The outer
                    // catch then keeps the old cursor, and canLoadMore stays false.
                    start = jsonObject.getInt("lastId");
                    isOver = jsonObject.getBoolean("isOver");

                    // An empty page ends paging: the footer becomes a LoadingEndBean and
                    // canLoadMore stays false.
                    if (0 == array.length()) {
                        onShowNoMore();
                    } else {
                        // Removes the LoadingBean added by doLoadDataAgain, so the new rows follow
                        // straight after the previous page.
                        if (items.size() > 1) {
                            if (items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                            }
                        }

                        for (int i = 0; i < array.length(); i++) {
                            // Each item is parsed on its own. One with a missing or mistyped field
                            // is printed and skipped, and the rest of the page is still added.
                            try {
                                JSONObject j = array.getJSONObject(i);
                                int id = j.getInt("id");
                                String cate = j.getString("cate");
                                String title = j.getString("title");
                                String cover = j.getString("cover");
                                String url = j.getString("url");
                                String pubDate = j.getString("pubDate");

                                final NewsBean bean = new NewsBean();
                                bean.setTitle(title);
                                bean.setId(id);
                                bean.setCate(cate);
                                bean.setUrl(url);
                                bean.setCover(cover);
                                bean.setPubdate(pubDate);
                                items.add(bean);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called only from onCreate. Refreshes keep the list visible and use the pull spinner instead.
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
