package com.fendabex.nbalivestream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.fendabex.nbalivestream.activity.SelfFullAdActivity;
import com.fendabex.nbalivestream.activity.subs.Replay_Highlights_Activity;
import com.fendabex.nbalivestream.util.network.Action;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Lists of the video tab and news: no ads, and Glide's web loader only records the covers asked for (no network). */
public abstract class ListTestBase extends ServerTestBase implements ModelLoaderFactory<GlideUrl, InputStream>, ModelLoader<GlideUrl, InputStream> {

    protected Replay_Highlights_Activity videoTab;
    protected final List<String> covers = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void noAdsNoCoverDownloads() {
        ZZApplication.showOurFullscreen = false;
        ZZApplication.showThirdFullscreen = false;
        Glide.tearDown();
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, this);
    }

    @After
    public void dropCoverLoader() {
        Glide.tearDown();
    }

    @Override
    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
        return this;
    }

    @Override
    public void teardown() {
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
        covers.add(url.toStringUrl());
        return null;
    }

    @Override
    public boolean handles(GlideUrl url) {
        return true;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Page 0 (highlights) or 1 (replays) of the video tab, started anew (as the main screen starts it) unless asked again. */
    protected View page(boolean anew, int position) {
        if (anew) {
            videoTab = Robolectric.buildActivity(Replay_Highlights_Activity.class, new Intent(context, Replay_Highlights_Activity.class)).setup().get();
        }
        ViewPager pager = videoTab.findViewById(R.id.view_pager);
        pager.setCurrentItem(position);
        idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).requireView();
    }

    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts of all rows in order; null while a page comes in. */
    protected static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View row = row(list, i);
            if (row == null || count != list.getAdapter().getItemCount()) {
                return null;
            }
            texts(row, texts);
        }
        return texts;
    }

    /** Waits for the first page of 10, then shows the list's end until the next page (asked for 100 ms later) brings it to count. */
    protected static void pageOn(RecyclerView list, int... counts) {
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        for (int count : counts) {
            row(list, list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            waitUntil(() -> list.getAdapter().getItemCount() == count);
        }
    }

    /** Taps the newest highlight of the video tab; returns the intent that starts the player. */
    protected Intent tapFirstHighlight() {
        RecyclerView list = page(true, 0).findViewById(R.id.recycler_view);
        pageOn(list);
        row(list, 0).performClick();
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** The next chance for an interstitial is due (the third, with none shown yet). */
    protected void adDue() {
        context.getSharedPreferences("settings", 0).edit().putLong("bozi_all_interstitial_total_cnt", 2).putLong("bozi_all_interstitial_show_cnt", 0).commit();
    }

    /** Taps v with our own full-screen ad due: the ad screen opens, and the user closes it. */
    protected void tapWithOurAdAndCloseIt(View v) {
        ZZApplication.showOurFullscreen = true;
        adDue();
        v.performClick();
        ZZApplication.showOurFullscreen = false;
        assertEquals(new ComponentName(context, SelfFullAdActivity.class), shadowOf((Application) context).getNextStartedActivity().getComponent());
        Robolectric.buildActivity(SelfFullAdActivity.class).setup().destroy();
    }

    // ---- replays by day ----

    /** The server's replays of the day offset days from today. */
    protected JSONArray replays(int offset) throws Exception {
        String day = LocalDate.now().plusDays(offset).toString().replace("-", "");
        return new JSONObject(new Action(context).getReplayList("NBA", 0, day)).getJSONArray("replays");
    }

    /** Waits until the screen shows the day's replays with their part buttons, or fails showing both. */
    protected void assertShowsDay(View screen, int offset) throws Exception {
        idle();
        assertEquals(LocalDate.now().plusDays(offset).toString(), ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
        JSONArray replays = replays(offset);
        // The titles of the replays and of their groups and the names of their parts, in the order served.
        Matcher texts = Pattern.compile("\"(?:title|name)\":\"([^\"]*)\"").matcher(replays.toString());
        List<String> expected = new ArrayList<>();
        while (texts.find()) {
            expected.add(texts.group(1));
        }
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        int rows = replays.length();
        try {
            // An empty day is awaited without reading rows, as that would lay the list out anew.
            waitUntil(() -> screen.findViewById(R.id.rl_progress).getVisibility() == View.GONE
                    && list.getAdapter().getItemCount() == rows && (rows == 0 || expected.equals(shown(list))));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown(list));
        }
        assertEquals("no rows left over", rows, list.getChildCount());
    }

    /** Taps part button p of row r of the day shown: it opens the part's link. */
    protected void assertPartOpensItsLink(View screen, int offset, int r, int p) throws Exception {
        ViewGroup parts = row(screen.findViewById(R.id.recycler_view), r).findViewById(R.id.line_viedo_one_source);
        parts.getChildAt(p).performClick();
        Intent link = shadowOf((Application) context).getNextStartedActivity();
        JSONObject group = new JSONArray(replays(offset).getJSONObject(r).getString("videos")).getJSONObject(0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(group.getJSONArray("items").getJSONObject(p).getString("url"), link.getDataString());
    }
}
