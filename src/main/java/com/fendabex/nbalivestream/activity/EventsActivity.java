/*
 * Shows a tab bar over a ViewPager of league event lists and rebuilds both whenever a
 * MainTabNewActivity.broadcastName broadcast arrives. setTabLayout takes league names from the
 * space-separated "selectCategory" preference, or from the sTitle strings when that is blank,
 * moves the "homepage" league to the front and creates one fragment per known league.
 * MyFragmentAdapter keeps its own copies of the fragment and title lists and overrides its
 * position, destroy and instantiate hooks so that a rebuilt list replaces fragments the
 * FragmentManager still holds. Saved fragment state is removed both when saving and when
 * restoring, so pages always come from the current list.
 */
package com.fendabex.nbalivestream.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.fragment.Events_Fragment;
import com.fendabex.nbalivestream.fragment.Events_MLB_Fragment;
import com.fendabex.nbalivestream.fragment.Events_NHL_Fragment;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventsActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Bundle key that FragmentActivity uses for saved fragment state; removing it prevents old
     * fragments from being recreated alongside the new ones.
     */
    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Default tab order when no selection is saved; each string is resolved with getString and
     * compared with the case labels in setTabLayout.
     */
    public static int[] sTitle = new int[]{
            R.string.events_tab1,
            R.string.events_tab2,
            R.string.events_tab3,
            R.string.events_tab4,
            R.string.events_tab5
    };

    /**
     * Rebuilt by every setTabLayout call; the adapter receives a copy, so later edits here do not
     * reach an adapter that is already set.
     */
    public List<String> titleLists = new ArrayList<>();

    private MyReceiver myReceiver;
    private IntentFilter intentFilter;
    private SharedPreferencesSettings sps;

    /**
     * Returning true makes onCreate and onSaveInstanceState remove the saved fragment state; a
     * subclass can return false to keep it.
     */
    protected boolean clearFragmentsTag() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must happen before super.onCreate, which is where the FragmentManager restores
        // fragments from the Bundle.
        if (savedInstanceState != null && clearFragmentsTag()) {
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_home);
        // Registration lets ZZApplication's finishAll and systemQuit finish this activity.
        ZZApplication.getInstance().addActivity(this);

        sps = new SharedPreferencesSettings(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Because the pager is linked here, setting an adapter later makes the tab bar take its
        // tab texts from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        setTabLayout();

        // 页面切换监听事件（即TabLayout的Tab点击事件）
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String str = "onPageSelected.position=" + position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //创建广播对象
        myReceiver = new MyReceiver();
        //创建过滤器
        intentFilter = new IntentFilter();
        //为过滤器添加Action
        intentFilter.addAction(MainTabNewActivity.broadcastName);
        //让广播接收器按照过滤规则进行过滤
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(myReceiver);
    }

    /**
     * Rebuilds the tabs for any broadcast that matches the filter, without reading the intent's
     * extras.
     */
    class MyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a Handler runs on the main thread, so it can change
            // views directly.
            setTabLayout();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removal runs after super has written the Bundle, so the fragment state it saved is
        // removed again.
        if (outState != null && clearFragmentsTag()) {
            outState.remove(BUNDLE_FRAGMENTS_KEY);
        }
    }


    /**
     * Gives every tab view equal width with fixed side margins by reaching into the TabLayout's
     * private strip through reflection.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field field = null;
        try {
            // The field name follows the bundled material TabLayout, not the SDK level. If it does
            // not exist, the method returns without changing anything.
            field = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (field == null) return;
        field.setAccessible(true);

        LinearLayout mTabStrip = null;
        try {
            mTabStrip = (LinearLayout) field.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Conversion uses the system display metrics and truncates; for example, 10dip at density
        // 2.625 is 26.25, which becomes 26 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            tabView.setPadding(0, 0, 0, 0);

            // Zero width with weight 1 splits the strip evenly among the tabs, and each margin
            // comes out of that tab's share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            tabView.setLayoutParams(params);

            tabView.invalidate();
        }

    }

    public void setTabLayout() {
        try {
            List<Fragment> fragmentList = new ArrayList<>();

            // An empty or whitespace-only value selects the default branch, which uses every
            // sTitle league.
            String showLeagueStr = sps.getPreferenceValue("selectCategory", "").trim();

            if (TextUtils.isEmpty(showLeagueStr)) {

                List<String> selectTypeStrs = new ArrayList<>();
                for (int i = 0; i < sTitle.length; i++) {
                    selectTypeStrs.add(getString(sTitle[i]));
                }

                //排序
                final String homepage = sps.getPreferenceValue("homepage", "NBA");
                // This swaps rather than moves: only two entries trade places, so the former first
                // league takes the homepage's old slot.
                if (selectTypeStrs.contains(homepage)) {
                    Collections.swap(selectTypeStrs, selectTypeStrs.indexOf(homepage), 0);//homepage为首页
                }

                // Posted so that it runs after this method has added the new tabs and views,
                // instead of padding the tab views that are about to be removed.
                mTabLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setIndicator(mTabLayout, 10, 10);
                                    }
                                }
                );


                // All three lists are emptied before the refill, so a rebuild after a broadcast
                // fully replaces the earlier tabs and titles.
                titleLists.clear();
                mTabLayout.removeAllTabs();
                fragmentList.clear();
                for (int i = 0; i < selectTypeStrs.size(); i++) {
                    titleLists.add(selectTypeStrs.get(i));
                    TabLayout tabLayout = mTabLayout;
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(selectTypeStrs.get(i));
                    tabLayout.addTab(tab);
                }

                for (int i = 0; i < titleLists.size(); i++) {
                    switch (titleLists.get(i)) {
                        case "NFL":
                            fragmentList.add(Events_Fragment.newInstance("NFL"));
                            break;
                        case "NBA":
                            fragmentList.add(Events_Fragment.newInstance("NBA"));
                            break;
                        case "NCAAF":
                            fragmentList.add(Events_Fragment.newInstance("NCAAF"));
                            break;
                        case "MLB":
                            fragmentList.add(Events_MLB_Fragment.newInstance("MLB"));
                            break;
                        case "NHL":
                            fragmentList.add(Events_NHL_Fragment.newInstance("NHL"));
                            break;
                    }
                }

                // 创建ViewPager的适配器
                MyFragmentAdapter fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList, titleLists);

                // The pager's own view state is not saved with its parent, matching the removal of
                // saved fragment state.
                mViewPager.setSaveFromParentEnabled(false);

                // 给ViewPager设置适配器
                mViewPager.setAdapter(fragmentAdapter);
                // A limit equal to the fragment count keeps every page alive once it is created.
                mViewPager.setOffscreenPageLimit(fragmentList.size());
            } else {
                List<String> selectTypeStrs = new ArrayList<>();

                // Splitting on a single space turns a double space into an empty entry, which the
                // default case below drops; the loop skips repeats, so "NBA NBA NHL" becomes [NBA,
                // NHL].
                String[] showLeague = showLeagueStr.trim().split(" ");
                for (int i = 0; i < showLeague.length; i++) {
                    if (!selectTypeStrs.contains(showLeague[i])) {
                        selectTypeStrs.add(showLeague[i]);
                    }
                }

                //排序
                final String homepage = sps.getPreferenceValue("homepage", "NBA");
                // Example: "NBA NFL MLB" with homepage "MLB" gives [MLB, NFL, NBA].
                if (selectTypeStrs.contains(homepage)) {
                    Collections.swap(selectTypeStrs, selectTypeStrs.indexOf(homepage), 0);//homepage为首页
                }

                mTabLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setIndicator(mTabLayout, 10, 10);
                                    }
                                }
                );


                titleLists.clear();
                mTabLayout.removeAllTabs();
                fragmentList.clear();
                for (int i = 0; i < selectTypeStrs.size(); i++) {
                    titleLists.add(selectTypeStrs.get(i));
                    TabLayout tabLayout = mTabLayout;
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(selectTypeStrs.get(i));
                    tabLayout.addTab(tab);
                }

                for (int i = 0; i < titleLists.size(); i++) {
                    switch (titleLists.get(i)) {
                        case "NFL":
                            fragmentList.add(Events_Fragment.newInstance("NFL"));
                            break;
                        case "NBA":
                            fragmentList.add(Events_Fragment.newInstance("NBA"));
                            break;
                        case "NCAAF":
                            fragmentList.add(Events_Fragment.newInstance("NCAAF"));
                            break;
                        case "MLB":
                            fragmentList.add(Events_MLB_Fragment.newInstance("MLB"));
                            break;
                        case "NHL":
                            fragmentList.add(Events_NHL_Fragment.newInstance("NHL"));
                            break;
                        default: // any other name, or an empty one, is dropped with its title
                            // The decrement keeps the loop on the same index, because removal
                            // shifts the next title into it; titles and fragments therefore stay
                            // aligned by position.
                            titleLists.remove(i--);
                    }
                }

                MyFragmentAdapter fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList, titleLists);

                mViewPager.setSaveFromParentEnabled(false);

                // 给ViewPager设置适配器
                mViewPager.setAdapter(fragmentAdapter);
                mViewPager.setOffscreenPageLimit(fragmentList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 创建ViewPager的适配器
    class MyFragmentAdapter extends FragmentPagerAdapter {
        /**
         * The same manager passed to super, used for the extra remove and add transactions below.
         */
        private FragmentManager mFragmentManager;
        private List<Fragment> mFragments = new ArrayList<>();
        private List<String> mTitles = new ArrayList<>();

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            mFragmentManager = fm;
            updateData(fragments, titles);
        }

        /**
         * The lists are copied so that the caller's lists can be cleared afterwards;
         * notifyDataSetChanged makes the pager call getItemPosition for each live page.
         */
        public void updateData(List<Fragment> fragments, List<String> titles) {
            mFragments.clear();
            mFragments.addAll(fragments);
            mTitles.clear();
            mTitles.addAll(titles);
            notifyDataSetChanged();
            mViewPager.setOffscreenPageLimit(mFragments.size());
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the existing instance rather than creating one; the superclass calls this
            // only when no fragment with the page's tag is already in the manager.
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        // 不在当前列表中的Fragment返回POSITION_NONE，以便重新创建
        @Override
        public int getItemPosition(Object object) {
            // For POSITION_NONE the ViewPager drops that page and asks for it again.
            if (((Fragment) object).isAdded() && mFragments.contains(object)) {
                // A fragment from an earlier list, or one not yet added, falls through to
                // POSITION_NONE and then reaches destroyItem.
                return mFragments.indexOf(object);
            }
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and fragments have the same length, because setTabLayout removes any title
            // that has no fragment.
            return mTitles.get(position);
        }

        // 已不在列表中的Fragment直接移除
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment f = (Fragment) object;

            // Fragments still in the list go through the superclass so they stay available for
            // reuse; fragments from an older list are removed outright.
            if (mFragments.contains(f)) {
                super.destroyItem(container, position, object);
                return;
            }
            // The transaction is skipped once the manager is destroyed, and it commits allowing
            // state loss because this can run after state has been saved.
            if (!getSupportFragmentManager().isDestroyed()) {
                FragmentTransaction trans = mFragmentManager.beginTransaction();
                trans.remove(f);
                trans.commitAllowingStateLoss();
            }
        }

        // 恢复的Fragment与当前列表不一致时，改用当前列表中的Fragment
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored by tag from earlier state rather than the one
            // held in mFragments. That one is removed, and the list's fragment is added instead
            // under its tag.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            // Identity comparison means any restored or leftover instance is replaced.
            Fragment currentFragment = getItem(position);
            if (fragment == currentFragment) {
                return fragment;
            }
            FragmentTransaction trans = mFragmentManager.beginTransaction();
            trans.remove(fragment);
            // Reusing the old tag means the superclass finds the list's fragment by that tag the
            // next time this position is instantiated.
            trans.add(container.getId(), currentFragment, fragment.getTag());
            trans.commitAllowingStateLoss();
            return currentFragment;
        }

    }

}
