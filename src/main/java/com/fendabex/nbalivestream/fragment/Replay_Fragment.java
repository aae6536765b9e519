/*
 * Shows one selected day's replay list in a refreshable, pageable list, with a date picker that
 * highlights the days that have replays. initView builds the adapter and listeners, and initData,
 * refresh, arrows and picker all funnel into getData. getData reads the shown date and fires
 * request 4112 for the highlighted days of display_year/display_month and request 4104 for replays
 * from cursor start. onSuccess parses the JSON: 4104 replaces or appends rows and advances start
 * and isOver, and 4112 adds days to m_highlightedDays. The shared flags isLoadingData, canLoadMore
 * and isOver decide when refresh, paging and date changes may start.
 */
package com.fendabex.nbalivestream.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.activity.subs.Replay_Highlights_Activity;
import com.fendabex.nbalivestream.adapter.multitype.MultiTypeAdapter;
import com.fendabex.nbalivestream.adapter.multitype.OnLoadMoreListener;
import com.fendabex.nbalivestream.util.DateCovertUtil;
import com.fendabex.nbalivestream.util.LogUtils;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.fendabex.nbalivestream.util.ad.AdCommon;
import com.fendabex.nbalivestream.util.entity.LoadingBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndViewBinder;
import com.fendabex.nbalivestream.util.entity.LoadingViewBinder;
import com.fendabex.nbalivestream.util.entity.ReplayBean2;
import com.fendabex.nbalivestream.util.entity.ReplayBean2ViewBinder;
import com.fendabex.nbalivestream.util.network.http.HttpException;
import com.fendabex.nbalivestream.widget.RecyclerViewNoBugGridLayoutManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for swipe-refresh, for clicks on the date label and arrows, and
 * for the picker's date callback.
 */
@SuppressLint("ValidFragment")
public class Replay_Fragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener ,DatePickerDialog.OnDateSetListener{
    protected RecyclerView recyclerView;

    private int page = 0;

    /**
     * Paging cursor sent with request 4104. At 0 the next successful response clears the list, and
     * after every parsed response it is replaced by the server's lastId.
     */
    private int start =0;
    private int pagesize =20;


    /**
     * A span count of 1 makes the grid a single column.
     */
    private static final int SPAN_COUNT = 1;
    protected MultiTypeAdapter adapter;


    protected SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Read from the arguments in initView, passed to both requests and stored as cate on every
     * parsed bean.
     */
    private String type;


    private RelativeLayout rl_progress;

    private RelativeLayout rl_turn_left;
    private RelativeLayout rl_turn_right;

    private ImageView iv_turn_left;
    private ImageView iv_turn_right;

    private TextView tv_date;

    /**
     * Picked date. Reset to today whenever the picker opens and overwritten by onDateSet.
     */
    private int select_year;
    private int select_month;
    private int select_day;

    /**
     * Year and zero-based month shown in the picker, read by request 4112 to fetch that month's
     * highlighted days.
     */
    private int display_year;
    private int display_month;

    boolean isOver = false;
    boolean isAuto_showDialogPick = true;

    /**
     * Request date, rebuilt from tv_date's text on every getData call.
     */
    private String day="";
    /**
     * Created on the first picker open and reused afterwards through initialize.
     */
    private DatePickerDialog dpd;
    /**
     * Never cleared, so days from every month fetched so far stay highlighted across refreshes.
     */
    private HashSet<Calendar> m_highlightedDays = new HashSet<>();
    private List<Long> markDays = new ArrayList<>();

    /**
     * Backing list given to the adapter. Its tail may hold a LoadingBean while a page loads or a
     * LoadingEndBean once no more pages exist.
     */
    List<Object> items = new ArrayList<>();
    List<String> itemUrls = new ArrayList<>();
    /**
     * canLoadMore is true only after a page has been appended. isLoadingData is true from a load's
     * start until its 4104 success or failure.
     */
    protected boolean canLoadMore = false;
    protected boolean isLoadingData = false;

    /**
     * A null type is stored as the string "null", because String.valueOf(Object) returns that for
     * null.
     */
    public static Fragment newInstance(String  type ) {
        Fragment fragment = new Replay_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",String.valueOf(type));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_replay_multi;
    }


    @Override
    protected void initView() {

        // Without arguments, type stays null and is sent as such to both requests.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }

        // The picker selection and the highlighted month both start at the current date.
        Calendar cal=Calendar.getInstance();
        select_year = cal.get(Calendar.YEAR);
        select_month = cal.get(Calendar.MONTH);
        select_day= cal.get(Calendar.DAY_OF_MONTH);



        display_year = cal.get(Calendar.YEAR);
        display_month = cal.get(Calendar.MONTH);

        rl_progress = (RelativeLayout) findView(R.id.rl_progress);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();
        adapter.register(ReplayBean2.class, new ReplayBean2ViewBinder((Replay_Highlights_Activity)getActivity()));
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        RecyclerViewNoBugGridLayoutManager gridLayoutManager = new RecyclerViewNoBugGridLayoutManager(getContext(), SPAN_COUNT);
        // Every row returns span 1, matching SPAN_COUNT, so loading and end rows take the full
        // width like replay rows.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object item = items.get(position);
                if(item instanceof LoadingBean  ) {
                    return 1;
                } else if(item instanceof LoadingEndBean  ) {
                    return 1;
                }   else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // canLoadMore is cleared before loading, so repeated scroll callbacks start only one load
        // until a response sets it again.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore && !isOver) {
                    canLoadMore = false;
                    doLoadDataAgain();
                }
            }
        });

        tv_date = (TextView) findView(R.id.tv_date);
        // getData reads this text back as the request day, so arrows and the picker keep the same
        // format.
        tv_date.setText(TimeUtils.getCurrDate());
        tv_date.setOnClickListener(this);

        rl_turn_left = (RelativeLayout) findView(R.id.rl_turn_left);
        rl_turn_right = (RelativeLayout) findView(R.id.rl_turn_right);
        iv_turn_left = (ImageView) findView(R.id.iv_turn_left);
        iv_turn_right = (ImageView) findView(R.id.iv_turn_right);
        iv_turn_left.setOnClickListener(this);
        iv_turn_right.setOnClickListener(this);
        rl_turn_left.setOnClickListener(this);
        rl_turn_right.setOnClickListener(this);


        // The progress view stays until the first 4104 success or failure calls showUI.
        showLoading();

        page = 0;
        start=0;
        isAuto_showDialogPick = true;
    }

    @Override
    public Object doInBackground(int what, String parameter) {
        try {
            switch (what) {
                case 4104:
                    return action.getReplayList(type, start,day);
                case 4112:
                    return action.getReplayRankingList(type, display_year,display_month);
                default:
                    return null;
            }
        } catch (HttpException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 上拉加载更多
     */
    public void doLoadDataAgain() {
        // isLoadingData is set before the delayed task, so it blocks a second call and a refresh
        // during those 100 ms too.
        if (!isLoadingData) {
            // Appends the spinner row, which onSuccess removes before adding the new page or
            // replaces with an end marker.
            items.add(new LoadingBean());

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            isLoadingData = true;
            // The Handler is bound to the calling thread's looper, so the load starts about 100 ms
            // later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    getData();
                }
            }, 100);
        }
    }

    /**
     * Does not set isLoadingData itself; every caller sets it. Both requests use the same
     * converted day, and 4112 is issued first.
     */
    public void getData() {
        isAuto_showDialogPick = true;
        day=  tv_date.getText().toString().trim();
        day= TimeUtils.YY_MM_DD2YYMMDD(day);

        request(4112);
        request(4104);
    }

    /**
     * First load. Setting isLoadingData blocks refresh, arrows and picker changes until the 4104
     * response arrives.
     */
    @Override
    protected void initData() {
        getData();
        isLoadingData = true;
    }

    /**
     * Ignored while a load runs. Resetting start makes the response replace the list, and clearing
     * isOver lets paging resume. An interstitial ad may follow, and any error from it is only
     * logged.
     */
    @Override
    public void onRefresh() {
        if (!isLoadingData) {
            onShowLoading();

            page = 0;
            start = 0;
            isOver = false;
            getData();
            isLoadingData = true;
            LogUtils.t("onRefresh----8888888--nab-news");
            try {
                if (AdCommon.getRandomAd(true)) {
                    LogUtils.t("onRefresh----8888888--nab-news----ad");
                    AdCommon.loadInterstitialAd(getActivity(), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Same reset and reload as onRefresh, but without the ad; the day arrows use this.
     */
    public void onRefresh_noad() {
        if (!isLoadingData) {
            onShowLoading();
            page = 0;
            start = 0;


            isOver = false;
            getData();
            isLoadingData = true;

        }

    }

    /**
     * Posted so setRefreshing runs through the view's message queue instead of immediately.
     */
    public void onShowLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Posted the same way as onShowLoading, so show and hide calls run in the order they were
     * made.
     */
    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onSuccess(int what, Object result) {
        LogUtils.t("onSuccess---requestCode=" + what);

        if(what==4104){
            try {

                // Loading flags are reset before the null check, so a 4104 call that returns null
                // still hides the spinner and re-enables refresh; a failed next page also drops its
                // loading row so paging resumes.
                isLoadingData = false;
                canLoadMore = false;
                onHideLoading();
                showUI();
                // Only a null result whose list ends in a spinner row loses that row and gets
                // paging re-enabled.
                if (result == null && items.size() > 0 && items.get(items.size() - 1) instanceof LoadingBean) {
                    items.remove(items.size() - 1);
                    adapter.notifyDataSetChanged();
                    canLoadMore = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Parsing runs for both request codes whenever a result exists; a null 4112 result is
        // silently ignored.
        if (result != null) {
            LogUtils.t("00003__onSuccess---requestCode=" + what);
            switch (what) {
                case 4104:
                    LogUtils.t("00004__onSuccess---requestCode=" + what);
                    String response = (String) result;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // start is still 0 only on a first load or refresh, so the old day's rows
                        // are dropped before the new ones are added.
                        if (start == 0) {
                            items.clear();
                            itemUrls.clear();
                            adapter.notifyDataSetChanged();
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("replays");

                        // lastId becomes the cursor for the next page, and isOver stops onLoadMore
                        // from firing again.
                        start = jsonObject.getInt("lastId");
                        isOver = jsonObject.getBoolean("isOver");

                        LogUtils.t("start:" + start);
                        LogUtils.t("isOver:" + isOver);
                        // An empty page either marks the list end or, for an empty day, opens the
                        // picker through onShowNoMore.
                        if (jsonArray.length() == 0) {
                            isAuto_showDialogPick = true;
                            onShowNoMore();
                        } else {
                            isAuto_showDialogPick = false;
                            // The spinner row is removed only when the list holds more than one
                            // row.
                            if (items.size() > 1) {
                                if (items.get(items.size() - 1) instanceof LoadingBean) {
                                    items.remove(items.size() - 1);
                                }
                            }

                            // Each entry is parsed in its own try, so one malformed entry is
                            // skipped and the rest still appear. url, partName and title_sub are
                            // set to empty strings.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsondetail = jsonArray.getJSONObject(i);
                                    int id = jsondetail.getInt("id");
                                    String title = jsondetail.getString("title");
                                    String cover = jsondetail.getString("cover");
                                    String date = jsondetail.getString("date");
                                    String videos = jsondetail.getString("videos");
                                    ReplayBean2 replayBean = new ReplayBean2();
                                    replayBean.setTitle(title);
                                    replayBean.setId(id);
                                    replayBean.setCate(type);
                                    replayBean.setUrl("");
                                    replayBean.setCover(cover);
                                    replayBean.setPubdate(date);
                                    replayBean.setPartName("");
                                    replayBean.setTitle_sub("");
                                    replayBean.setVideos(videos);


                                    items.add(replayBean);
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

                case 4112:
                    LogUtils.t("00005__onSuccess---requestCode=" + what);
                    String responseResult = (String) result;
                    try {
                        LogUtils.t("00006__onSuccess---requestCode=" + what);
                        // The body is a JSON array of UTC time strings. Each one is converted to
                        // local time, parsed to a Calendar and trimmed to midnight, so only the
                        // day is kept.
                        JSONArray jsonArray = new JSONArray(responseResult);
                        LogUtils.t("00007__onSuccess---requestCode=" + what);
                        boolean flag = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            flag=true;
                            String utc_time = jsonArray.getString(i);
                            String local_time = TimeUtils.utcToLocal(utc_time);
                            LogUtils.t("utc_time=" + utc_time + ", local_time=" + local_time);
                            Calendar cal=DateCovertUtil.StringToCalendar(local_time);

                            com.wdullaer.materialdatetimepicker.Utils.trimToMidnight(cal);
                            m_highlightedDays.add(cal);
                        }
                        // flag is true only for a non-empty array. The highlights go to the dialog
                        // only if it has been created; otherwise they apply at the next open.
                        if(flag){
                            if (dpd != null) {
                                dpd.setHighlightedDays(m_highlightedDays.toArray(new Calendar[0]));
                            }
                        }


                        LogUtils.t("333");
                    } catch (Exception e) {
                        LogUtils.t("00008__onSuccess---requestCode=" + what+",  "+e.toString());
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }


    /**
     * Only 4104 failures reset the loading state; 4112 failures change nothing.
     */
    @Override
    public void onFailure(int what, int code, Object result) {
        if(what==4104){
            try {
                isAuto_showDialogPick = false;
                isLoadingData = false;
                canLoadMore = false;
                onHideLoading();
                showUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * For a list of more than one row ending in a spinner, that row becomes an end marker. For an
     * empty or one-row list, the picker opens so another day can be chosen: at once if highlighted
     * days are known, otherwise after 1100 ms and only if 4112 has delivered some days by then.
     */
    public void onShowNoMore() {

        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());

                adapter.notifyDataSetChanged();
            }
        } else {
            if (m_highlightedDays.size() > 0) {
                showDialogPick_replay();
                isAuto_showDialogPick = false;
            }else{

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if (m_highlightedDays.size() > 0) {
                                showDialogPick_replay();
                            }
                            isAuto_showDialogPick = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1100);

            }
        }
        // Paging stays off until a later response with rows sets it again.
        canLoadMore = false;
    }


    /**
     * Shows the progress view and hides both the refresh layout and the list.
     */
    public void showLoading() {

        rl_progress.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Hides the progress view and shows both the refresh layout and the list.
     */
    public void showUI() {
        rl_progress.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The arrows move the shown date one day back or forward and reload it without an ad. The
     * label opens the picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_turn_left:
            case R.id.iv_turn_left:
                // onRefresh_noad does nothing while a load is running, so the day is kept until it ends.
                if (isLoadingData) break;
                tv_date.setText(TimeUtils.getBeforeDay(tv_date.getText().toString().trim()));
                onRefresh_noad();
                break;
            case R.id.rl_turn_right:
            case R.id.iv_turn_right:
                // Same guard as the left arrow.
                if (isLoadingData) break;
                tv_date.setText(TimeUtils.getAfterDay(tv_date.getText().toString().trim(), 1));
                onRefresh_noad();
                break;
            case R.id.tv_date:
                showDialogPick_replay();
                break;
        }

    }

    private void showDialogPick() {
    }

    /**
     * Every open resets the selection and shown month to today, even if another day was picked
     * before. Errors, such as requireFragmentManager throwing while the fragment is detached, are
     * only logged.
     */
    private void showDialogPick_replay() {
        try {
            Calendar cal = Calendar.getInstance();
            select_year = cal.get(Calendar.YEAR);
            select_month = cal.get(Calendar.MONTH);
            select_day = cal.get(Calendar.DAY_OF_MONTH);
            display_year = cal.get(Calendar.YEAR);
            display_month = cal.get(Calendar.MONTH);
            if (dpd == null) {
                dpd = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } else {
                dpd.initialize(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
            dpd.setHighlightedDays(m_highlightedDays.toArray(new Calendar[0]));
            dpd.setVersion(DatePickerDialog.Version.VERSION_2);
            dpd.setScrollOrientation(DatePickerDialog.ScrollOrientation.HORIZONTAL);


            dpd.show(requireFragmentManager(), "Datepickerdialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored while a load runs. The zero-based month is shifted and padded, so monthOfYear 2
     * becomes "03" and day 7 becomes "07", giving year-03-07. The label gets that text, and
     * onRefresh reloads and may show an ad.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (isLoadingData) return;
        select_year = year;
        select_month = monthOfYear;
        select_day = dayOfMonth;
        LogUtils.t("888888888:onDateSet:year=" + year+",monthOfYear="+monthOfYear+",dayOfMonth="+dayOfMonth);

        year = select_year;
        monthOfYear = select_month + 1;
        String str_month = "" + monthOfYear;
        if (monthOfYear < 10) {
            str_month = "0" + str_month;
        }
        dayOfMonth = select_day;
        String str_day = "" + dayOfMonth;
        if (dayOfMonth < 10) {
            str_day = "0" + str_day;
        }

        String date = year + "-" + str_month + "-" + str_day;
        tv_date.setText(date);
        onRefresh();

    }

    public void onYearMonthChange(DatePickerDialog view, int year, int monthOfYear) {
        display_year = year;
        display_month = monthOfYear;
        request(4112);
        LogUtils.t("888888888:onYearMonthChange:year=" + year+",monthOfYear="+monthOfYear);
    }

    /**
     * Only the year changes; display_month keeps its last value for the 4112 request.
     */
    public void onYearChange(DatePickerDialog view, int year) {
        LogUtils.t("888888888:onYearMonthChange:year=" + year);
        display_year = year;
        request(4112);
    }
}
