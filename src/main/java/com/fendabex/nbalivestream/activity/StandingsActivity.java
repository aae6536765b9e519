/*
 * Shows league standings as swipeable pages in a ViewPager, with a linked TabLayout showing the
 * page titles. setTabLayout builds the page list from the stored league selection, or from the
 * sTitle string resources when no selection is stored. It puts the stored homepage league first
 * and installs a fresh MyFragmentAdapter, and it runs once in onCreate and again whenever the
 * broadcast registered there arrives. Saved fragment state is stripped both on save and on
 * restore, so every build starts from new fragments. MyFragmentAdapter replaces or removes
 * fragments that an earlier adapter left in the FragmentManager under a page's tag, and
 * setIndicator is posted after each build to resize the tab views through reflection.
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
import com.fendabex.nbalivestream.fragment.Standings_Fragment;
import com.fendabex.nbalivestream.fragment.Standings_NCAAF_Fragment;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandingsActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Support fragment state key that onCreate and onSaveInstanceState strip from the
     * saved-instance bundle, so recreation does not bring back the previous fragments.
     */
    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";
    private ViewPager mViewPager;
    private SharedPreferencesSettings sps;
    private MyReceiver myReceiver;
    private IntentFilter intentFilter;
    private TabLayout mTabLayout;
    /**
     * String resource ids of the default tabs, used when no league selection is stored; only
     * titles that read NFL, NBA, NCAAF, MLB or NHL get a page.
     */
    public static int[] sTitle = new int[]{R.string.events_tab1,
            R.string.events_tab2, R.string.events_tab3, R.string.events_tab4,
            R.string.events_tab5};
    /**
     * Titles of the current build, cleared and refilled by each setTabLayout call; in the
     * selection branch it ends holding only the titles that got a fragment, in the same order as
     * the fragments.
     */
    public List<String> titleLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The key has to go before super.onCreate, since that is where FragmentActivity restores
        // fragments from this bundle.
        if (savedInstanceState != null && clearFragmentsTag()) {
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_home);
        ZZApplication.getInstance().addActivity(this);

        sps = new SharedPreferencesSettings(StandingsActivity.this);

        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tabLayout);
        // Linked before any adapter exists, so the TabLayout follows each adapter that
        // setTabLayout sets later and takes tab titles from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        setTabLayout();

        // Each broadcast with this action reruns setTabLayout, which replaces every tab and page;
        // the receiver is unregistered in onDestroy.
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(MainTabNewActivity.broadcastName);
        registerReceiver(myReceiver, intentFilter);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setTabLayout();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the receiver is an inner class holding a
        // reference to this activity.
        unregisterReceiver(myReceiver);
    }

    /**
     * 防止重建
     */
    protected boolean clearFragmentsTag() {
        // Returns true unconditionally, so both removals of BUNDLE_FRAGMENTS_KEY run; a subclass
        // returning false would let saved fragments be restored.
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The removal must follow super.onSaveInstanceState, because that call is what writes the
        // fragment state into outState.
        if (outState != null && clearFragmentsTag()) {
            outState.remove(BUNDLE_FRAGMENTS_KEY);
        }
    }

    /**
     * 修改TabLayout下划线宽度
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reaches the TabLayout's private strip holding one child view per tab, then gives every
        // child zero width, weight 1 and the given margins.
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            // The field name follows the bundled material TabLayout, not the API level. If the
            // lookup fails, tabStrip stays null and the method returns with the tabs unchanged.
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip == null){
            return;
        }

        // The field is private, so access has to be opened before reading it.
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system display density: 10 dip at density 2.0 gives 20
        // px on each side, and the cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is cleared so the margins alone set the gap between neighbouring tab views.
            child.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 splits the strip evenly; five tabs each get a fifth of the
            // row before margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 按联赛构建排名标签页
     */
    public void setTabLayout() {
        try {
            // Both lists are local, so each call builds from scratch; only titleLists, the tabs
            // and the adapter outlive the call.
            List<Fragment> mFragments = new ArrayList<>();
            List<String> mTitles = new ArrayList<>();

            // The preference is a space-separated list of league names. Trimming keeps a leading
            // space, and splitting on runs of spaces a doubled one, from producing an empty entry.
            String showLeagueStr = sps.getPreferenceValue("selectCategory", "").trim();
            if (!TextUtils.isEmpty(showLeagueStr)) {
                String[] showLeague = showLeagueStr.trim().split(" +");

                // Drops repeats while keeping the order of first appearance: "NBA NFL NBA" gives
                // [NBA, NFL].
                for (int i = 0; i < showLeague.length; i++) {
                    if (!mTitles.contains(showLeague[i])) {
                        mTitles.add(showLeague[i]);
                    }
                }

                // The stored homepage league is swapped with index 0, not moved, so the former
                // first entry takes its slot: [NBA, NFL, MLB] with homepage MLB becomes [MLB, NFL,
                // NBA]. A homepage that is not in the list changes nothing.
                String homepage = sps.getPreferenceValue("homepage", "");
                if (mTitles.contains(homepage)) {
                    Collections.swap(mTitles, mTitles.indexOf(homepage), 0);
                }

                // Posted to the view's queue, so the resize runs after this method returns, once
                // the tabs for the new list have been added.
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setIndicator(mTabLayout, 10, 10);
                    }
                });

                // Old titles and tabs are cleared first, so a repeat call from the receiver
                // replaces the earlier set instead of appending to it.
                titleLists.clear();
                mTabLayout.removeAllTabs();

                mFragments.clear();

                for (int i = 0; i < mTitles.size(); i++) {
                    titleLists.add(mTitles.get(i));
                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setText(mTitles.get(i));
                    mTabLayout.addTab(tab);
                }

                // Only these five names get a page. Any other title is dropped too, so each title
                // stays with its page.
                for (int k = 0; k < titleLists.size(); k++) {
                    Fragment fragment = null;
                    String categoryStr = titleLists.get(k);
                    switch (categoryStr) {
                        case "NFL":
                            fragment = Standings_Fragment.newInstance("NFL");
                            break;
                        case "NBA":
                            fragment = Standings_Fragment.newInstance("NBA");
                            break;
                        case "NCAAF":
                            // NCAAF has its own fragment class; the other four leagues share
                            // Standings_Fragment, told apart by the name passed to newInstance.
                            fragment = Standings_NCAAF_Fragment.newInstance("NCAAF");
                            break;
                        case "MLB":
                            fragment = Standings_Fragment.newInstance("MLB");
                            break;
                        case "NHL":
                            fragment = Standings_Fragment.newInstance("NHL");
                            break;
                        default:
                            // k-- steps back after the removal so the entry that slid into slot k
                            // is checked next; without it, the title right after a dropped one
                            // would be skipped.
                            titleLists.remove(k--);
                            continue;
                    }
                    mFragments.add(fragment);
                }

                // A new adapter is made on every call; its instantiateItem and destroyItem deal
                // with the fragments the previous adapter left under the same page tags.
                MyFragmentAdapter myPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), mFragments, titleLists);
                // Keeps the ViewPager's own state, such as the current page, from being saved and
                // restored through the parent hierarchy.
                mViewPager.setSaveFromParentEnabled(false);
                mViewPager.setAdapter(myPagerAdapter);
                // A limit equal to the page count keeps every created page alive: three leagues
                // give a limit of 3. An empty list gives 0, which ViewPager raises to its default
                // of 1.
                mViewPager.setOffscreenPageLimit(mFragments
                        .size());
            } else {
                // With no stored selection, the tabs come from the sTitle resources in declared
                // order and then go through the same homepage swap.
                List<String> defaultTitles = new ArrayList<String>();
                for (int i = 0; i < sTitle.length; i++) {
                    defaultTitles.add(getString(sTitle[i]));
                }

                String homepage = sps.getPreferenceValue("homepage", "");
                if (defaultTitles.contains(homepage)) {
                    Collections.swap(defaultTitles, defaultTitles.indexOf(homepage), 0);
                }

                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setIndicator(mTabLayout, 10, 10);
                    }
                });

                titleLists.clear();
                mTabLayout.removeAllTabs();

                mFragments.clear();
                for (int i = 0; i < defaultTitles.size(); i++) {
                    titleLists.add(defaultTitles.get(i));
                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setText(defaultTitles.get(i));
                    mTabLayout.addTab(tab);
                }

                for (int k = 0; k < titleLists.size(); k++) {
                    Fragment fragment = null;
                    String categoryStr = titleLists.get(k);
                    switch (categoryStr) {
                        case "NFL":
                            fragment = Standings_Fragment.newInstance("NFL");
                            break;
                        case "NBA":
                            fragment = Standings_Fragment.newInstance("NBA");
                            break;
                        case "NCAAF":
                            fragment = Standings_NCAAF_Fragment.newInstance("NCAAF");
                            break;
                        case "MLB":
                            fragment = Standings_Fragment.newInstance("MLB");
                            break;
                        case "NHL":
                            fragment = Standings_Fragment.newInstance("NHL");
                            break;
                        default:
                            continue;
                    }
                    mFragments.add(fragment);
                }

                MyFragmentAdapter myPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), mFragments, titleLists);
                mViewPager.setSaveFromParentEnabled(false);
                mViewPager.setAdapter(myPagerAdapter);
                mViewPager.setOffscreenPageLimit(mFragments
                        .size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager adapter over copies of a fragment list and a title list. FragmentPagerAdapter files
     * each page fragment in the FragmentManager under a tag built from the container id and
     * position, so a tag can still hold a fragment from an earlier adapter. instantiateItem,
     * destroyItem and getItemPosition compare against this adapter's list to replace or remove
     * such leftovers.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments = new ArrayList<>();
        private List<String> mTitles = new ArrayList<>();
        private FragmentManager mFragmentManager;


        public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            // Kept for the transactions in destroyItem and instantiateItem; setTabLayout passes
            // the activity's support FragmentManager.
            mFragmentManager = fm;
            updateData(fragments, titles);
        }


        public void updateData(List<Fragment> fragments, List<String> list) {
            // Copies into the adapter's own lists, so clearing titleLists in a later setTabLayout
            // call does not change this adapter's titles.
            mFragments.clear();
            mFragments.addAll(fragments);
            mTitles.clear();
            mTitles.addAll(list);
            // Once this adapter is set on the ViewPager, this makes it call getItemPosition for
            // each live page, and a fragment no longer in the list gets POSITION_NONE.
            notifyDataSetChanged();
            mViewPager.setOffscreenPageLimit(mFragments
                    .size());
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (mFragments.contains(fragment)) { // 列表中的fragment，交给父类处理
                // super.destroyItem detaches a listed fragment, which keeps it in the manager for
                // later reuse.
                super.destroyItem(container, position, object);
                return;
            }
            // 不在列表中的fragment，手动移除
            if (!getSupportFragmentManager().isDestroyed()) {
                // Skipped after the manager is destroyed, when a commit would throw;
                // commitAllowingStateLoss lets the removal go through even after state has been
                // saved.
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns whatever fragment the manager holds under this position's tag, even
            // one made by a previous adapter, and calls getItem only when that tag is empty.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment currentFragment = mFragments.get(position);
            if (fragment == currentFragment) { // 与列表一致，交给父类处理
                return fragment;
            }
            // 不一致时移除super找到的旧fragment，以其tag手动添加列表中的fragment
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.remove(fragment);
            // Reusing the old tag makes the next lookup for this position find the new fragment:
            // after a rebuild, page 0 may still hold the previous build's first fragment, which is
            // removed and the new list's first fragment is added under that tag.
            transaction.add(container.getId(), currentFragment, fragment.getTag());
            transaction.commitAllowingStateLoss();
            return currentFragment;
        }


        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // A fragment keeps its list index only while it is added and still in the list; any
            // other fragment gets POSITION_NONE, so ViewPager destroys that page and builds it
            // again.
            if (((Fragment) object).isAdded() && mFragments.contains(object)) {
                return mFragments.indexOf(object);
            }
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

    }


}
