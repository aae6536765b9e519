package com.fendabex.nbalivestream.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.adapter.multitype.MultiTypeAdapter;
import com.fendabex.nbalivestream.adapter.multitype.OnLoadMoreListener;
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
import com.fendabex.nbalivestream.util.network.json.JsonMananger;
import com.fendabex.nbalivestream.widget.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The games of the league passed to newInstance (NFL, NBA, NCAAF), 20 a page, with an ad row after
 * every third game. Pull to refresh reloads page 1; scrolling to the end loads the next page. The
 * subclasses change the game row (MLB, NHL) or what is shown of the games (standings).
 */
public class Events_Fragment extends BaseAsyncLazyFragment implements SwipeRefreshLayout.OnRefreshListener,
        EventsNFL_NBA_NCAAF_ViewBinder.onItemClickListener {

    protected boolean canLoadMore = false;
    protected boolean isLoadingData = false;
    protected List<Object> items = new ArrayList<>();
    protected int page = 1;
    protected int pagesize = 20;
    protected String type = "";
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rl_progress;
    private View layout_nodate;
    private SharedPreferencesSettings sps;
    /**
     * The class each game of the feed is parsed into, as registerRows returns it.
     */
    private Class<?> gameClass;

    public static Fragment newInstance(String type) {
        return withType(new Events_Fragment(), type);
    }

    protected static Fragment withType(Fragment fragment, String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_events_new;
    }

    @Override
    protected void initView() {
        type = getArguments().getString("type");
        sps = new SharedPreferencesSettings(getActivity());
        rl_progress = findView(R.id.rl_progress);
        layout_nodate = findView(R.id.layout_nodate);
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findView(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();
        gameClass = registerRows();
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        adapter.register(Events_AD_Bean.class, new Events_AD_ViewBinder(type, getActivity()));
        adapter.register(GameEmptyBean.class, new GameEmptyViewBinder());
        adapter.setItems(items);

        recyclerView.setLayoutManager(new RecyclerViewNoBugGridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (canLoadMore && !isLoadingData) {
                    canLoadMore = false;
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Registers the row of this page's games and returns the class the games are parsed into.
     */
    protected Class<?> registerRows() {
        adapter.register(EventsNFL_NBA_NCAAF_Bean.class, gameRowBinder());
        return EventsNFL_NBA_NCAAF_Bean.class;
    }

    /**
     * The NFL/NBA/NCAAF game row. Adding or cancelling a reminder redraws the list (onupdate).
     */
    protected EventsNFL_NBA_NCAAF_ViewBinder gameRowBinder() {
        EventsNFL_NBA_NCAAF_ViewBinder binder = new EventsNFL_NBA_NCAAF_ViewBinder(type, this, getActivity());
        binder.setItemClickListener(this);
        return binder;
    }

    @Override
    public void onupdate() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        showLoading();
        isLoadingData = true;
        page = 1;
        getData();
    }

    public void getData() {
        request(4097);
    }

    @Override
    public Object doInBackground(int requestCode, String parameter) {
        return action.getGame(type, page, pagesize);
    }

    @Override
    public void onRefresh() {
        if (isLoadingData) {
            return;
        }
        isLoadingData = true;
        swipeRefreshLayout.setRefreshing(true);
        page = 1;
        getData();
        if (AdCommon.getRandomAd(true)) {
            AdCommon.loadInterstitialAd(getActivity(), true);
        }
    }

    /**
     * Shows the loading row at the end of the list and asks for the next page.
     */
    private void loadNextPage() {
        isLoadingData = true;
        items.add(new LoadingBean());
        adapter.notifyDataSetChanged();
        page++;
        getData();
    }

    /**
     * Page 1 replaces the list, a later page is appended. An empty page ends the paging: the
     * no-games row when the list is empty, else the end row.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        showLoaded();
        if (page == 1) {
            items.clear();
        }
        removeLoadingRow();
        List<?> games = JsonMananger.jsonToList((String) result, gameClass);
        if (games.isEmpty()) {
            items.add(items.isEmpty() ? new GameEmptyBean() : new LoadingEndBean());
        } else {
            addGames(games);
            canLoadMore = true;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The list stays as it was; only a refresh asks again.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        showLoaded();
        removeLoadingRow();
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends one page of games with an ad row after every third game; a page too short for that
     * gets one ad row after its games. The ad is one of our own banners in turn when
     * ZZApplication.showOurBanner is on, else the AdMob placeholder (image "-1") when
     * showThirdBanner is on, else none.
     */
    private void addGames(List<?> games) {
        List<Events_AD_Bean> banners = ZZApplication.showOurBanner ? bannerAds() : new ArrayList<Events_AD_Bean>();
        int adsShown = 0;
        for (int i = 0; i < games.size(); i++) {
            items.add(games.get(i));
            if ((i + 1) % 3 == 0 || (i == games.size() - 1 && adsShown == 0)) {
                Events_AD_Bean ad = null;
                if (ZZApplication.showOurBanner) {
                    ad = banners.isEmpty() ? null : banners.get(adsShown % banners.size());
                } else if (ZZApplication.showThirdBanner) {
                    ad = adMobBanner();
                }
                if (ad != null) {
                    items.add(ad);
                    adsShown++;
                }
            }
        }
    }

    /**
     * Our own banners of the saved config (setting "adReturn", its "bannerAds"), in random order.
     */
    private List<Events_AD_Bean> bannerAds() {
        List<Events_AD_Bean> banners = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(sps.getPreferenceValue("adReturn", "")).getJSONArray("bannerAds");
            for (int i = 0; i < array.length(); i++) {
                JSONObject banner = array.getJSONObject(i);
                Events_AD_Bean ad = new Events_AD_Bean();
                ad.setPosi(banner.getString("posi"));
                ad.setImgUrl(banner.getString("image"));
                ad.setLinkUrl(banner.getString("link"));
                ad.setPercent(banner.getDouble("percent"));
                banners.add(ad);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.shuffle(banners);
        return banners;
    }

    private Events_AD_Bean adMobBanner() {
        Events_AD_Bean ad = new Events_AD_Bean();
        ad.setPosi("-1");
        ad.setImgUrl("-1");
        ad.setLinkUrl("-1");
        ad.setPercent(1.0);
        return ad;
    }

    private void removeLoadingRow() {
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
        }
    }

    protected void showLoaded() {
        isLoadingData = false;
        canLoadMore = false;
        swipeRefreshLayout.setRefreshing(false);
        showUI();
    }

    public void showLoading() {
        rl_progress.setVisibility(View.VISIBLE);
        layout_nodate.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    public void showUI() {
        rl_progress.setVisibility(View.GONE);
        layout_nodate.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
}
