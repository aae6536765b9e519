/*
 * Shows a paged, pull-to-refresh list of news items of one type, loaded through request id 4103.
 * doInBackground fetches the page after the cursor start. onSuccess turns the news array into
 * NewsBean rows, stores lastId as the next cursor and isOver as the end flag. Reaching the bottom
 * calls doLoadDataAgain, which adds a LoadingBean row; the next success removes it, or
 * onShowNoMore swaps it for a LoadingEndBean. Refresh, scrolling and the response handlers share
 * isLoadingData and canLoadMore, so refresh and paging start nothing while a load is flagged as
 * running.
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
import com.fendabex.nbalivestream.adapter.multitype.MultiTypeAdapter;
import com.fendabex.nbalivestream.adapter.multitype.OnLoadMoreListener;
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

@SuppressLint("ValidFragment")
public class NewsFragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set true only after a page is appended or a failed next page's loading row is dropped; the
     * scroll listener clears it before loading.
     */
    protected boolean canLoadMore = false;
    protected boolean isLoadingData = false;
    /**
     * Rows the adapter shows: NewsBean entries plus trailing loading or end marker rows.
     */
    List<Object> items = new ArrayList<>();
    List<String> itemUrls = new ArrayList<>();
    int beforeItemsLength = 0;
    Random random;
    private int page = 0;
    /**
     * Cursor sent to the server: 0 asks for the first page and makes onSuccess clear the list, and
     * after each success it holds the reply's lastId, e.g. lastId 120 makes the next request ask
     * from 120.
     */
    private int start = 0;
    private int pagesize = 20;
    /**
     * Stays "" only when there are no arguments; with arguments but no "type" key, getString
     * returns null.
     */
    private String type = "";
    boolean isOver = false;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private static final int SPAN_COUNT = 1;
    private RelativeLayout rl_progress;

    /**
     * putString stores a null type as null, not as text.
     */
    public static Fragment newInstance(String type) {
        Fragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs request 4103 with the current type and start cursor and returns the raw reply, or null
     * when the HTTP call throws; any other id yields null.
     */
    @Override
    public Object doInBackground(int requestId, String parameter) {
        Object result = null;
        switch (requestId) {
            case 4103:
                try {
                    result = action.getNewsList(type, start);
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
     * Adds a loading row, then requests the next page 100 ms later. isLoadingData is set at once,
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

    public void getData() {
        request(4103);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_multi;
    }

    @Override
    protected void initData() {
        // Sets up the first load: full-screen progress, cursor 0 so the reply replaces the list,
        // and the flag that makes refresh and paging wait.
        showLoading();
        page = 0;
        start = 0;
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
        adapter.register(NewsBean.class, new NewsBeanViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(getActivity(), SPAN_COUNT);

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
                // start only one load; isOver blocks paging after the last page.
                if (canLoadMore == true && isOver == false) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });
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
        // Ignored while a load is flagged; otherwise start 0 makes the reply replace the list, and
        // isOver is cleared so paging can resume.
        if (!isLoadingData) {
            onShowLoading();
            page = 0;
            start = 0;
            isOver = false;
            getData();
            isLoadingData = true;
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
        // Reset before the null check so a null result still hides the spinners; a failed next
        // page also drops its loading row so paging resumes.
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
            case 4103:
                try {
                    JSONObject response = new JSONObject((String) result);

                    // start still holds the cursor this reply was requested with, so this check
                    // must run before lastId overwrites it.
                    if (start == 0) {
                        items.clear();
                        itemUrls.clear();
                        adapter.notifyDataSetChanged();
                    }
                    JSONArray dataArray = response.getJSONArray("news");
                    start = response.getInt("lastId");
                    isOver = response.getBoolean("isOver");
                    // An empty page ends paging: the loading row becomes the end marker and
                    // canLoadMore stays false.
                    if (dataArray.length() == 0) {
                        onShowNoMore();
                    } else {
                        // 如果已经有底部刷新加载视图了，需要删除
                        if (items.size() > 1) {
                            if (items.get(items.size() - 1) instanceof LoadingBean) {
                                items.remove(items.size() - 1);
                            }
                        }
                        for (int i = 0; i < dataArray.length(); i++) {
                            // A bad entry is only logged and skipped and the rest of the page is
                            // still added, e.g. if entry 5 of 20 lacks url, 19 rows appear.
                            try {
                                JSONObject entry = dataArray.getJSONObject(i);
                                int id = entry.getInt("id");
                                String cate = entry.getString("cate");
                                String title = entry.getString("title");
                                String cover = entry.getString("cover");
                                String url = entry.getString("url");
                                String pubDate = entry.getString("pubDate");

                                NewsBean bean = new NewsBean();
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
                        // A non-empty page re-arms paging, though the scroll listener still
                        // refuses while isOver is true.
                        canLoadMore = true;
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks news, lastId or isOver is only logged; the
                    // flags were already reset above.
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

    /**
     * State after any response: the list and refresh layout are shown and the progress view is
     * hidden.
     */
    public void showUI() {
        rl_progress.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
