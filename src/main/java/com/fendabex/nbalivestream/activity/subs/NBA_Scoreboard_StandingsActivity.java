/*
 * Shows two NBA pages, a scoreboard and the standings, in a ViewPager with a linked TabLayout.
 * setTabLayout reads both titles from the sTitle resources, creates a fragment for each and
 * installs a fresh MyFragmentAdapter. onCreate calls it once, and the broadcast receiver
 * registered there calls it again. Saved fragment state is removed on save and on restore, so each
 * build starts from new fragments, and the adapter swaps out or removes fragments that an earlier
 * adapter left in the FragmentManager. After each build, setIndicator is posted to even out the
 * tab widths through reflection.
 */
package com.fendabex.nbalivestream.activity.subs;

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
import com.fendabex.nbalivestream.activity.MainTabNewActivity;
import com.fendabex.nbalivestream.fragment.Scoreboard_NBA_NFL_NCAAF_Fragment_New;
import com.fendabex.nbalivestream.fragment.Standings_Fragment;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NBA_Scoreboard_StandingsActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Support fragment state key stripped from the saved-instance bundle in onCreate and
     * onSaveInstanceState, so recreation does not restore the previous fragments.
     */
    private static final String BUNDLE_FRAGMENTS_KEY = "android:support:fragments";
    private ViewPager mViewPager;
    private MyReceiver myReceiver;
    private IntentFilter intentFilter;
    private TabLayout mTabLayout;
    private SharedPreferencesSettings sps;
    /**
     * Title resources in page order: the first maps to the scoreboard page, the second to the
     * standings page.
     */
    public static int[] sTitle = new int[]{R.string.tab2,
            R.string.tab3};
    public List<String> titleLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && clearFragmentsTag()) {
            // Must run before super.onCreate, which restores fragments from this bundle.
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_home);
        ZZApplication.getInstance().addActivity(this);

        sps = new SharedPreferencesSettings(NBA_Scoreboard_StandingsActivity.this);

        mViewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tabLayout);
        // Linked before any adapter is set, so the tabs follow whichever adapter setTabLayout sets
        // later.
        mTabLayout.setupWithViewPager(mViewPager);


        setTabLayout();

        // Each broadcast with this action reruns setTabLayout, which replaces both pages with new
        // fragments; onDestroy unregisters the receiver.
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
        // Matches registerReceiver in onCreate; the receiver is an inner class that holds this
        // activity.
        unregisterReceiver(myReceiver);
    }

    /**
     * 防止重建
     */
    protected boolean clearFragmentsTag() {
        // Returns true unconditionally, so both key removals run; a subclass returning false would
        // let saved fragments come back.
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

        // Follows super.onSaveInstanceState, because that call is what puts the fragment state
        // into outState.
        if (outState != null && clearFragmentsTag()) {
            outState.remove(BUNDLE_FRAGMENTS_KEY);
        }
    }

    /**
     * 修改TabLayout下划线宽度
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads the TabLayout's private strip of tab views, then gives each view zero width,
        // weight 1 and the given margins in pixels, so all tabs share the row equally.
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            // The field name follows the bundled material TabLayout, not the API level. If it does
            // not exist, the method returns with the tabs unchanged.
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip == null){
            return;
        }

        // Needed because the field is private.
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system density: 10 dip at density 3.0 is 30 px, and the
        // cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is cleared so only the margins separate neighbouring tab views.
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Scoreboard/Standings
     */
    public void setTabLayout() {
        try {
            List<Fragment> mFragments = new ArrayList<>();
            List<String> mTitles = new ArrayList<>();

            // needTitle is empty, so the branch below runs and the titles come from sTitle.
            String needTitle = "";
            if (TextUtils.isEmpty(needTitle)) {
                for (int i = 0; i < sTitle.length; i++) {
                    mTitles.add(getString(sTitle[i]));
                }

                // Posted, so the resize runs after this method returns and the new tab views
                // exist.
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setIndicator(mTabLayout, 10, 10);
                    }
                });

                // Cleared first, so a rebuild from the receiver replaces the earlier titles and
                // tabs instead of adding to them.
                titleLists.clear();
                mTabLayout.removeAllTabs();

                mFragments.clear();

                for (int i = 0; i < mTitles.size(); i++) {
                    titleLists.add(mTitles.get(i));
                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setText(mTitles.get(i));
                    mTabLayout.addTab(tab);
                }

                for (int k = 0; k < titleLists.size(); k++) {
                    Fragment fragment = null;
                    String categoryStr = titleLists.get(k);

                    // Titles are compared against the same two resources they were read from. Both
                    // pages are for NBA: the first is a scoreboard and the second is the
                    // standings.
                    if (categoryStr.equals(getString(R.string.tab2))) {
                        fragment = Scoreboard_NBA_NFL_NCAAF_Fragment_New.newInstance("NBA");
                    } else if (categoryStr.equals(getString(R.string.tab3))) {
                        fragment = Standings_Fragment.newInstance("NBA");
                    } else {
                        continue;
                    }

                    mFragments.add(fragment);
                }

                // A new adapter is made on every call; its instantiateItem swaps out the fragments
                // the previous adapter left under the same page tags.
                MyFragmentAdapter myPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), mFragments, titleLists);
                // Stops the ViewPager's own state, such as the current page, from being restored
                // through the parent hierarchy.
                mViewPager.setSaveFromParentEnabled(false);
                mViewPager.setAdapter(myPagerAdapter);
                // A limit equal to the page count, here 2, keeps both pages alive while swiping.
                mViewPager.setOffscreenPageLimit(mFragments
                        .size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds copies of the fragment and title lists. FragmentPagerAdapter files each page fragment
     * in the FragmentManager under a tag built from the container id and position, so after a
     * rebuild a tag can still hold an old fragment. The overrides below compare against this
     * adapter's list to replace or drop it.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments = new ArrayList<>();
        private List<String> mTitles = new ArrayList<>();
        private FragmentManager mFragmentManager;


        public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            mFragmentManager = fm;
            updateData(fragments, titles);
        }


        public void updateData(List<Fragment> fragments, List<String> list) {
            // Copies the lists, so clearing titleLists in a later setTabLayout call leaves this
            // adapter's titles intact.
            mFragments.clear();
            mFragments.addAll(fragments);
            mTitles.clear();
            mTitles.addAll(list);
            // Once this adapter is on the ViewPager, this makes it ask getItemPosition about each
            // live page.
            notifyDataSetChanged();
            mViewPager.setOffscreenPageLimit(mFragments
                    .size());
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (mFragments.contains(fragment)) { // 列表中的fragment，交给父类处理
                // super.destroyItem detaches the fragment, which keeps it in the manager for
                // reuse.
                super.destroyItem(container, position, object);
                return;
            }
            // 不在列表中的fragment，手动移除
            if (!getSupportFragmentManager().isDestroyed()) {
                // Skipped after the manager is destroyed, when a commit would throw;
                // commitAllowingStateLoss still commits after state has been saved.
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns whatever fragment the manager holds under this position's tag,
            // possibly one from an earlier adapter, and calls getItem only if there is none.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment currentFragment = mFragments.get(position);
            if (fragment == currentFragment) { // 与列表一致，交给父类处理
                return fragment;
            }
            // 不一致时移除super找到的旧fragment，以其tag手动添加列表中的fragment
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.remove(fragment);
            // Uses the same tag as the fragment just removed, so the next lookup for this position
            // finds the new fragment.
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
            // Returns the list index for an added fragment that is still listed; any other
            // fragment gets POSITION_NONE, so ViewPager destroys that page and builds it again.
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
