/*
 * Shows a paged list of game replays for one day, with pull-to-refresh and more pages loaded as
 * the user scrolls. The day comes from a date TextView. The arrow views step it a day back or
 * forward, or it can be picked in a DatePickerDialog, and every change calls onRefresh. Each load
 * goes through getData, which converts the shown date into day and issues request tag 4104.
 * doInBackground fetches replays for type, start and day, and onSuccess appends ReplayBean rows to
 * the shared items list that backs the adapter. isLoadingData, canLoadMore and isOver keep loads
 * from overlapping and stop paging once the server reports the end.
 */
package com.fendabex.nbalivestream.activity.subs;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.activity.BaseActivity;
import com.fendabex.nbalivestream.adapter.multitype.MultiTypeAdapter;
import com.fendabex.nbalivestream.adapter.multitype.OnLoadMoreListener;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.fendabex.nbalivestream.util.entity.LoadingBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndViewBinder;
import com.fendabex.nbalivestream.util.entity.LoadingViewBinder;
import com.fendabex.nbalivestream.util.entity.ReplayBean;
import com.fendabex.nbalivestream.util.entity.ReplayBeanViewBinder;
import com.fendabex.nbalivestream.util.network.http.HttpException;
import com.fendabex.nbalivestream.widget.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NbaReplayActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * With one span, every row fills the full width. The span lookup returns SPAN_COUNT for
     * footers, so they would stay full width if this value were raised.
     */
    private static final int SPAN_COUNT = 1;
    Random random;

    /**
     * Set true only after a page adds rows, or after a failed next page drops its footer. The
     * scroll listener clears it before loading, so one scroll burst starts at most one next-page
     * load.
     */
    protected boolean canLoadMore = false;
    /**
     * True from the start of a request until onSuccess or onFailure clears it. Date changes,
     * doLoadDataAgain and onRefresh are all ignored while it is set.
     */
    protected boolean isLoadingData = false;

    /**
     * Backs the adapter: ReplayBean rows in server order, with a LoadingBean or LoadingEndBean
     * footer appended during paging.
     */
    List<Object> items = new ArrayList<>();
    List<String> itemUrls = new ArrayList<>();
    int beforeItemsLength = 0;

    private RelativeLayout rl_progress;
    private int page = 0;
    /**
     * Paging cursor for each request. 0 means the first page of the current day; after that it
     * holds the lastId from the latest response.
     */
    private int start = 0;
    private int pagesize = 20;
    private String type = "NBA";

    private TextView tv_date;
    private RelativeLayout rl_turn_left;
    private RelativeLayout rl_turn_right;
    private ImageView iv_turn_left;
    private ImageView iv_turn_right;

    /**
     * Copied from the response's isOver flag. While it is true no further page is requested;
     * onRefresh clears it.
     */
    boolean isOver = false;
    /**
     * Set by getData from the date shown in tv_date, just before each request, and read by
     * doInBackground.
     */
    private String day = "";

    /**
     * Opens a date picker that starts on today. Picking a date writes it to tv_date as year-MM-DD
     * and reloads the list for that day.
     */
    private void showDialogPick() {
        // A fresh buffer is made each time the dialog opens and is appended to in onDateSet.
        StringBuffer time = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);//获取当前月份
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);//获取当月: 几号
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // A date picked while a load is running is dropped, so tv_date keeps the
                        // day that is loading.
                        if (isLoadingData) return;
                        // DatePicker months start at 0, so one is added. For example, month 2 and
                        // day 7 give mm "03" and dd "07", padded to two digits.
                        int m = month + 1;
                        String mm = (m + "");
                        String dd = (dayOfMonth + "");
                        if (m < 10) {
                            mm = "0" + mm;
                        }
                        if (dayOfMonth < 10) {
                            dd = "0" + dayOfMonth;
                        }
                        time.append(year + "-" + mm + "-" + dd);
                        tv_date.setText(time.toString());
                        // onRefresh resets start to 0, so the new day's list replaces the old one.
                        onRefresh();
                    }
                },
                mYear,
                mMonth,
                mDay);
        datePickerDialog.show();
    }

    /**
     * Runs the fetch for tag 4104, the tag getData passes to request, and returns the raw response
     * that onSuccess casts to String. An HttpException is printed and null is returned, which
     * onSuccess handles as a failed load.
     */
    @Override
    public Object doInBackground(int action_tag, String parameter) {

        Object obj = null;
        switch (action_tag) {
            // replay list request
            case 4104:
                try {
                    // start and day are read when this runs, so getData must have set day and
                    // start must hold the cursor for the page wanted.
                    obj = action.getReplayList(type, start,day);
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
     * Adds a LoadingBean footer, then requests the next page after 100 ms. isLoadingData is set
     * at once, so the guards here and in onRefresh also block during that gap.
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

    public void getData() {
        // The date is read fresh on every load, so next pages use whatever tv_date shows, and a
        // changed date takes effect on the next request.
        day = tv_date.getText().toString().trim();
        // Converts the displayed date text with TimeUtils.YY_MM_DD2YYMMDD before it goes into the
        // request.
        day = TimeUtils.YY_MM_DD2YYMMDD(day);
        request(4104);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read before the switch because both arrow cases compute the new day from the current
        // text.
        String currDay = tv_date.getText().toString().trim();
        switch (id) {
            case R.id.tv_date:
                showDialogPick();
                break;
            case R.id.rl_turn_left:
            case R.id.iv_turn_left:
                // onRefresh does nothing while a load is running, so the day is kept until it ends.
                if (isLoadingData) break;
                tv_date.setText(TimeUtils.getBeforeDay(currDay));
                onRefresh();
                break;
            case R.id.rl_turn_right:
            case R.id.iv_turn_right:
                if (isLoadingData) break;
                // Shifts the displayed day by the amount passed (1) via TimeUtils.getAfterDay. It
                // is skipped while loading for the same reason as the left arrow.
                tv_date.setText(TimeUtils.getAfterDay(currDay,1));
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_replay_multi);
        ZZApplication.getInstance().addActivity(this);
        setHeadVisibility(View.GONE);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();
        // The replay binder receives this activity. items only ever holds ReplayBean, LoadingBean
        // and LoadingEndBean objects, so these three binders cover every row.
        adapter.register(ReplayBean.class, new ReplayBeanViewBinder(this));
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        final GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // position indexes items directly, so items must stay the list the adapter shows.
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

        // tv_date must be set before getData runs below, because getData reads the day from it; it
        // starts on the current date from TimeUtils.getCurrDate.
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setText(TimeUtils.getCurrDate());
        tv_date.setOnClickListener(this);

        rl_turn_left = (RelativeLayout) findViewById(R.id.rl_turn_left);
        rl_turn_right = (RelativeLayout) findViewById(R.id.rl_turn_right);
        iv_turn_left = (ImageView) findViewById(R.id.iv_turn_left);
        iv_turn_right = (ImageView) findViewById(R.id.iv_turn_right);
        // The arrow images and their containers both handle clicks, and onClick treats each pair
        // the same way.
        iv_turn_left.setOnClickListener(this);
        iv_turn_right.setOnClickListener(this);
        rl_turn_left.setOnClickListener(this);
        rl_turn_right.setOnClickListener(this);

        // The full-screen progress view hides the list until the first response. isLoadingData is
        // set after getData, so the guards block while this first page loads.
        showLoading();
        page = 0;
        start = 0;
        getData();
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

        // A pull, date pick or arrow click made while a load is running does nothing. The spinner
        // SwipeRefreshLayout shows on a pull is then hidden when the running load ends.
        if (!isLoadingData) {
            onShowLoading();
            // With start back at 0, the next onSuccess clears items for the newly chosen day.
            // Clearing isOver lets paging begin again.
            page = 0;
            start = 0;
            isOver = false;
            getData();
            isLoadingData = true;

            LogUtils.t("onRefresh----8888888--nab-news");
            try {
                // Each accepted refresh, including one started by a date change, may show an
                // interstitial when AdCommon.getRandomAd(true) returns true. Ad exceptions are
                // printed and do not stop the load.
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
     * Turns a trailing LoadingBean into a LoadingEndBean: for example, [20 replays, LoadingBean]
     * becomes [20 replays, LoadingEndBean]. A list of size 1 or less is left unchanged, and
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
        // Cleared before the null check, so a failed request still hides the spinners and allows
        // another load; a failed next page also drops its loading footer so paging resumes.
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
            case 4104: {
                String result = (String) object;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A zero cursor marks a first-page load, so the previous day's rows are
                    // dropped. This check must come before start is overwritten below.
                    if (start == 0) {
                        items.clear();
                        itemUrls.clear();
                        adapter.notifyDataSetChanged();
                    }

                    JSONArray array = jsonObject.getJSONArray("replays");
                    // If replays, lastId or isOver is missing, the JSON getters throw. The outer
                    // catch then keeps the old cursor, and canLoadMore stays false.
                    start = jsonObject.getInt("lastId");
                    isOver = jsonObject.getBoolean("isOver");
                    LogUtils.t("start:" + start);
                    LogUtils.t("isOver:" + isOver);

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
                            // Each replay is parsed on its own. One with a missing or mistyped
                            // field is printed and skipped, and the rest of the page is still
                            // added.
                            try {
                                JSONObject j = array.getJSONObject(i);
                                int id = j.getInt("id");
                                String title = j.getString("title");
                                String cover = j.getString("cover");
                                String date = j.getString("date");
                                String videos = j.getString("videos");

                                final ReplayBean bean = new ReplayBean();
                                bean.setTitle(title);
                                bean.setId(id);
                                // The response carries no category or url, so cate takes the
                                // request's type, and url, partName and title_sub are left empty.
                                bean.setCate(type);
                                bean.setUrl("");
                                bean.setCover(cover);
                                bean.setPubdate(date);
                                bean.setPartName("");
                                bean.setTitle_sub("");
                                // videos is stored as the raw string from the response, without
                                // parsing it here.
                                bean.setVideos(videos);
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
     * Called only from onCreate. Refreshes and date changes keep the list visible and use the pull
     * spinner instead.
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
