/*
 * Shows a two-page pager of highlights and replays under a TabLayout, and rebuilds both tabs and
 * pages whenever a broadcast with MainTabNewActivity.broadcastName arrives. onCreate strips saved
 * fragment state, inflates the layout, binds the TabLayout to the ViewPager, calls setTabLayout
 * once and then registers the receiver, which onDestroy unregisters. setTabLayout turns the sTitle
 * string resources into titles, maps each title to a fragment, and hands both lists to a fresh
 * MyFragmentAdapter. It also posts setIndicator so tab spacing is applied once the tab views
 * exist. The adapter swaps out stale fragments left in the FragmentManager so that a rebuild shows
 * the new instances.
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
import com.fendabex.nbalivestream.fragment.Highlights_Fragment;
import com.fendabex.nbalivestream.fragment.Replay_Fragment;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Replay_Highlights_Activity extends FragmentActivity implements View.OnClickListener {
    /**
     * Key under which FragmentActivity keeps its fragments in the saved bundle; removing it stops
     * those fragments from being recreated on restore.
     */
    private static final String BUNDLE_FRAGMENTS_KEY =
            "android:support:fragments";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Tab order follows this array: tab7 becomes page 0 with Highlights_Fragment and tab6 becomes
     * page 1 with Replay_Fragment in setTabLayout.
     */
    public static int[] sTitle = {R.string.tab7, R.string.tab6};

    private MyReceiver myReceiver;
    private IntentFilter intentFilter;

    private SharedPreferencesSettings sps;

    /**
     * Titles of the current pages, refilled on every setTabLayout call. The adapter keeps its own
     * copy, so edits made here after that call do not reach the pager.
     */
    public List<String> titleLists = new ArrayList<>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //解决fragment重叠
        if (savedInstanceState != null && clearFragmentsTag()) {
            savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY);
          }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events_home);
        ZZApplication.getInstance().addActivity(this);

        sps = new SharedPreferencesSettings(Replay_Highlights_Activity.this);

        mViewPager    = findViewById(R.id.view_pager);
        mTabLayout    = findViewById(R.id.tabLayout);

        mTabLayout.setupWithViewPager(mViewPager);

        // First build of tabs, fragments and adapter; the receiver registered below repeats it on
        // each matching broadcast.
        setTabLayout();

        /**
         * 注册广播接收
         */
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(MainTabNewActivity.broadcastName);
        //动态注册广播接收器
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 自定义广播接收器
     *
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //重新加载标题
            setTabLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //解决fragment重叠
        if (outState != null && clearFragmentsTag()) {
            outState.remove(BUNDLE_FRAGMENTS_KEY);
          }
    }

    /**
     * 可以通过重写该方法的返回值，来配置是否需要删除FragmentActivity保存的Fragment状态。
     * false-保存，发生重叠，true-不保存，fragment缺失
     * @return boolean
     */
    protected boolean clearFragmentsTag() {
        return true;
    }

    /**
     * 通过反射设置TabLayout标签的左右间距
     *
     * @param tabLayout tabLayout
     * @param leftDip   leftDip
     * @param rightDip  rightDip
     */
    public void setIndicator(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {

            // The strip field is "slidingTabIndicator" in the bundled material TabLayout, whatever
            // the SDK level. If it does not exist, the tabs are left unchanged.
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");


        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip == null) {
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            // The field holds the strip that contains one child view per tab.
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dip values are converted with the system display metrics, so 10dip at density 2.0 gives
        // 20 pixels on each side.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip, and the left and
            // right margins are then taken out of that share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Rebuilds everything from sTitle on each call, so it can be repeated. Any exception is caught
     * and printed, so a failure partway leaves whatever steps already ran in place.
     */
    public void setTabLayout() {

         try {
            List<Fragment> mFragmentList = new ArrayList<>();

            mFragmentList.clear();

            if (TextUtils.isEmpty("")) {
                List<String> mTitleList    = new ArrayList<>();

                for (int i = 0; i < sTitle.length; i++) {
                    mTitleList.add(getString(sTitle[i]));
                }

                // Posted so that setIndicator runs after the tabs added below have views in the
                // strip, rather than working on whatever tab views exist at this point.
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setIndicator(mTabLayout, 10, 10);
                    }
                });

                titleLists.clear();
                mTabLayout.removeAllTabs();  //移除之前的Tabs，否则出现重叠

                for (int i = 0; i < mTitleList.size(); i++) {
                    titleLists.add(mTitleList.get(i));
                    mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(i)));
                }

                //根据导航内容，加载对应页面

                for (int i = 0; i < titleLists.size(); i++) {
                    Fragment fragment=null;

                    String tabName = titleLists.get(i);

                    // Each sTitle entry needs a branch here. A title that matches neither is
                    // skipped, and titleLists still holds it while mFragmentList does not.
                    if (tabName.equals(getString(R.string.tab7))) {
                        fragment = Highlights_Fragment.newInstance("NBA");
                    } else if (tabName.equals(getString(R.string.tab6))){
                        fragment = Replay_Fragment.newInstance("NBA");
                    } else {
                        continue;
                    }
                    mFragmentList.add(fragment);
                }

                //自定义的Adapter
                MyFragmentAdapter mFragmentAdapter = new
                        MyFragmentAdapter(getSupportFragmentManager(), mFragmentList, titleLists);

                // Stops the pager from restoring its own saved state through the view hierarchy,
                // in line with the fragment state dropped in onCreate.
                mViewPager.setSaveFromParentEnabled(false);
                mViewPager.setAdapter(mFragmentAdapter);

                // A limit equal to the page count (2 here) keeps the fragment of every page alive
                // while swiping.
                mViewPager.setOffscreenPageLimit(mFragmentList.size());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager adapter over a fixed snapshot of fragments and titles; setTabLayout builds a new one
     * on each call.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {
        private FragmentManager              mFragmentManager;
        private List<Fragment> mFragments = new ArrayList<>();
        private List<String>   mTitles    = new ArrayList<>();

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> list, List<String> titles) {
            super(fm);
            mFragmentManager = fm;
            updateData(list, titles);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Fragments still in the list are only handed to the base class, which keeps them for
            // reuse. Fragments that have been replaced are removed outright.
            if (mFragments.contains((Fragment) object)) {
                super.destroyItem(container, position, object);
                return;
            }
            // Skips the transaction once the activity's FragmentManager is destroyed.
            // commitAllowingStateLoss lets the removal go through even after state has been saved.
            if (!getSupportFragmentManager().isDestroyed()) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.remove((Fragment) object);
                ft.commitAllowingStateLoss();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment updateFragment = mFragments.get(position);
            // super may hand back a fragment already held for this position. If that is not the
            // current list's fragment, that one is removed and the list's one is added to the
            // container under its tag and returned.
            if (fragment == updateFragment) {
                return fragment;
            }

            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(fragment);
            // Reusing the old tag keeps the name that FragmentPagerAdapter looks up for this
            // position, so later instantiateItem calls find the new fragment.
            ft.add(container.getId(), updateFragment, fragment.getTag());
            ft.commitAllowingStateLoss();
            return updateFragment;
        }

        /**
         * Copies both lists, so later changes to the caller's lists do not reach the adapter. It
         * is also reached from the constructor, before the adapter is attached.
         */
        public void updateData(List<Fragment> list, List<String> titles) {
            mFragments.clear();
            mFragments.addAll(list);
            mTitles.clear();
            mTitles.addAll(titles);
            notifyDataSetChanged();
            // Uses the activity's mViewPager, so it assumes that pager is the one showing this
            // adapter.
            mViewPager.setOffscreenPageLimit(mFragments.size());
        }

        @Override
        public int getItemPosition(Object object) {
            // A fragment that is not added or no longer in the list returns POSITION_NONE. The
            // pager then drops it when notifyDataSetChanged runs.
            if (((Fragment) object).isAdded() && mFragments.contains(object)) {
                return mFragments.indexOf(object);
            }
            return POSITION_NONE;
        }

    }




}
