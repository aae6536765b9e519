package com.fendabex.nbalivestream.activity;

import static com.fendabex.nbalivestream.ServerTestBase.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendabex.nbalivestream.R;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the tabbed league screens (activity_events_home) the way a user sees them. */
public final class TabPages {

    public static List<String> tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    public static Fragment page(Activity activity, int position) {
        return ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getItem(position);
    }

    /** Fragments in the pager that are not pages of its current adapter, such as pages of an earlier one. */
    public static List<Fragment> stalePages(FragmentActivity activity) {
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount(); i++) {
            pages.add(page(activity, i));
        }
        List<Fragment> stale = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.view_pager && !pages.contains(fragment)) {
                stale.add(fragment);
            }
        }
        return stale;
    }

    /** Makes the page current, as a tab click does, and waits until its list has loaded. */
    public static RecyclerView showPage(Activity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        View root = page(activity, position).getView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        waitUntil(() -> root.findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE
                && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row at position, scrolled into view, as text: a game, a team, "ad" or its one text. */
    public static String row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A list that changed since its last layout (a next page came) is laid out again.
        long end = System.currentTimeMillis() + 15000;
        RecyclerView.ViewHolder holder;
        while ((holder = list.findViewHolderForAdapterPosition(position)) == null && System.currentTimeMillis() < end) {
            list.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = holder.itemView;
        if (row.findViewById(R.id.iv_ad) != null) {
            return "ad";
        }
        if (row.findViewById(R.id.tv_home_team_name) != null) {
            return text(row, R.id.tv_home_team_name) + " " + text(row, R.id.tv_home_t) + " : "
                    + text(row, R.id.tv_away_t) + " " + text(row, R.id.tv_away_team_name);
        }
        if (row.findViewById(R.id.tv_team_name) != null) {
            return text(row, R.id.tv_rank) + " " + text(row, R.id.tv_team_name) + " " + text(row, R.id.tv_record);
        }
        return row instanceof TextView ? ((TextView) row).getText().toString() : "loading";
    }

    /** A game of the feed as its row shows it: home name and total, away total and name. */
    public static String gameRow(JSONObject game) throws JSONException {
        JSONObject home = game.getJSONObject("home");
        JSONObject away = game.getJSONObject("away");
        return home.getString("longName") + " " + home.getString("score") + " : " + away.getString("score") + " " + away.getString("longName");
    }

    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
