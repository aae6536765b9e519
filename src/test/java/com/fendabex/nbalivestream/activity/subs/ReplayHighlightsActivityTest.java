/*
 * Robolectric tests cover the video tab's two pages: highlights on page 0 and replays by day on
 * page 1. They also check the rebuild of the tabs when the category broadcast arrives, and a
 * second tap after an ad. The replay helpers chain together: step taps an arrow and calls
 * showsDay, and showsDay checks the day through assertShowsDay and then dismisses any picker that
 * opened. The tests share videoTab, the stub server and the ad state from ListTestBase.
 */
package com.fendabex.nbalivestream.activity.subs;

import static com.fendabex.nbalivestream.activity.TabPages.stalePages;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendabex.nbalivestream.ListTestBase;
import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.activity.MainTabNewActivity;
import com.fendabex.nbalivestream.activity.ProgressQSVideoPlayerActivity;
import com.fendabex.nbalivestream.activity.TabPages;
import com.fendabex.nbalivestream.fragment.Highlights_Fragment;
import com.fendabex.nbalivestream.util.network.Action;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

public class ReplayHighlightsActivityTest extends ListTestBase {

    @Test
    public void highlightsWithCoversAndTitlesArePagedToTheEndAndATapOpensThePlayer() throws Exception {
        RecyclerView list = page(true, 0).findViewById(R.id.recycler_view);
        // The expected first row is the first highlight of the page fetched with lastId 0.
        JSONObject newest = new JSONObject(new Action(context).getHighlightsList("NBA", 0)).getJSONArray("highLights").getJSONObject(0);
        // 25 highlights come from pages of 10, 10 and 5.
        pageOn(list, 20, 25);
        row(list, 24);
        assertEquals("lastId paging until isOver", 25, list.getAdapter().getItemCount());
        assertEquals(newest.getString("title"), shown(list).get(0));
        String cover = newest.getString("cover");
        // The test waits until the newest cover appears in covers, which checks that the cover of
        // the first row is loaded.
        waitUntil(() -> covers.contains(cover));

        row(list, 0).performClick();
        Intent player = shadowOf(videoTab).getNextStartedActivity();
        assertEquals(ProgressQSVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The highlight's videos field is passed to the player as url, with NBA as type.
        assertEquals(newest.getString("videos"), player.getStringExtra("url"));
        assertEquals("NBA", player.getStringExtra("type"));
    }

    @Test
    public void aRefreshWhoseFirstPageIsEmptyLeavesNoOldRow() throws Exception {
        RecyclerView list = page(true, 0).findViewById(R.id.recycler_view);
        pageOn(list);
        row(list, 0);
        // The server comes back on its port with no NBA games or highlight reels.
        JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/appserver/data.json")));
        // Emptying both the NBA games and the highlights makes the first page after the refresh
        // hold nothing.
        data.getJSONObject("games").put("NBA", new JSONArray());
        data.put("highlights", new JSONArray());
        Path file = Files.createTempFile("data", ".json");
        Files.writeString(file, data.toString());
        serverDown();
        // Restarting the server with the temporary file makes later requests read the changed
        // data.
        serverBack(file.toString());
        Files.delete(file); // read when the server is made

        // The fragment is taken from the pager adapter, so that onRefresh can be called on it
        // directly.
        Highlights_Fragment highlights = (Highlights_Fragment) ((FragmentPagerAdapter) ((ViewPager) videoTab.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
        SwipeRefreshLayout pull = highlights.requireView().findViewById(R.id.refresh_layout);
        highlights.onRefresh(); // a pull at the top of the list
        // The test waits for both an empty adapter and a stopped spinner, so the refresh has
        // finished before the check.
        waitUntil(() -> list.getAdapter().getItemCount() == 0 && !pull.isRefreshing());
        // Zero child views means no view of an old row is still on screen, beyond the adapter
        // count being zero.
        assertEquals("no rows left over", 0, list.getChildCount());
    }

    // ---- replays by day ----

    private DatePickerDialog picker() {
        // The material picker is looked up as a fragment under this tag. The lookup is null when
        // no picker was shown.
        return (DatePickerDialog) videoTab.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    /** As assertShowsDay; the picker a day without replays opens (at once or 1.1 s later) is closed as a user would. */
    private void showsDay(View page, int offset) throws Exception {
        assertShowsDay(page, offset);
        // Idling 1.1 seconds lets the delayed opening of the picker happen before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The picker is only dismissed when it is attached, so a day with replays passes through
        // unchanged.
        if (picker() != null && picker().isAdded()) {
            picker().dismiss();
        }
    }

    private View replayPage() throws Exception {
        View page = page(true, 1);
        showsDay(page, 0);
        return page;
    }

    private void step(View page, int arrow, int offset) throws Exception {
        page.findViewById(arrow).performClick();
        showsDay(page, offset);
    }

    @Test
    public void todaysReplaysWithPartButtonsThenTheArrowsStepADayAndADayWithoutReplaysShowsNoRows() throws Exception {
        View page = replayPage();
        step(page, R.id.iv_turn_left, -1);
        step(page, R.id.rl_turn_left, -2);
        step(page, R.id.iv_turn_right, -1);
    }

    @Test
    public void theDateOpensThePickerWithTheDaysThatHaveReplaysHighlighted() throws Exception {
        replayPage().findViewById(R.id.tv_date).performClick();
        idle();
        assertTrue(picker().isAdded());
        // The loop checks ten days, from nine days back up to today.
        for (int offset = -9; offset <= 0; offset++) {
            LocalDate day = LocalDate.now().plusDays(offset);
            // Only the month shown first is known to the picker.
            boolean expected = day.getMonth() == LocalDate.now().getMonth() && replays(offset).length() > 0;
            // The picker's month is zero-based, so one is taken off the month value.
            assertEquals(day.toString(), expected, picker().isHighlighted(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));
        }
    }

    @Test
    public void pickingADayLoadsItWithPartButtonsThatOpenTheirLinks() throws Exception {
        View page = replayPage();
        page.findViewById(R.id.tv_date).performClick();
        idle();
        LocalDate day = LocalDate.now().minusDays(3);
        // Choosing the day alone does not load it. The OK button confirms it.
        picker().onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker().requireView().findViewById(R.id.mdtp_ok).performClick();
        showsDay(page, -3);
        assertPartOpensItsLink(page, -3, 1, 2);
    }

    @Test
    public void theCategoryBroadcastRebuildsThePages() {
        page(true, 0);
        PagerAdapter before = ((ViewPager) videoTab.findViewById(R.id.view_pager)).getAdapter();
        context.sendBroadcast(new Intent(MainTabNewActivity.broadcastName));
        waitUntil(() -> true);
        // The broadcast must replace the pager's adapter with a new instance.
        assertNotSame(before, ((ViewPager) videoTab.findViewById(R.id.view_pager)).getAdapter());
        TabLayout tabs = videoTab.findViewById(R.id.tabLayout);
        // The rebuilt tabs are two, with tab7 first and tab6 second.
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.tab7), tabs.getTabAt(0).getText());
        assertEquals(context.getString(R.string.tab6), tabs.getTabAt(1).getText());
        assertEquals("no page of the old tabs is left", emptyList(), stalePages(videoTab));
        // The first page of the rebuilt tabs must still load its list.
        pageOn(page(false, 0).findViewById(R.id.recycler_view));

        // The first page of this rebuild is kept, so that the next broadcast can be checked to
        // destroy it.
        Fragment rebuilt = TabPages.page(videoTab, 0);
        context.sendBroadcast(new Intent(MainTabNewActivity.broadcastName));
        waitUntil(() -> true);
        // A lifecycle below CREATED shows the old page was torn down and not left alive.
        assertFalse("a page of a rebuild is destroyed at the next", rebuilt.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED));
    }

    // ---- a tap after one that showed an ad ----

    /** Taps v after a tap whose ad showed, and this time the ad fails: 2.1 s on the dialog is gone; returns what v opened. */
    private Intent tapAgainWithTheAdFailing(View v) {
        tapWithOurAdAndCloseIt(v);
        // Reading the intent of the first tap clears it, so the value returned below is only what
        // the second tap opened.
        assertNotNull(shadowOf((Application) context).getNextStartedActivity());
        // These two lines set the ad state for the second tap.
        ZZApplication.showThirdFullscreen = true;
        adDue();
        v.performClick();
        // Idling 2.1 seconds gives the ad's failure time to close the dialog and go on to the
        // target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((Application) context).getNextStartedActivity();
    }

    @Test
    public void aHighlightTappedAgainAfterAnAdOpensThePlayerWhenTheAdFails() {
        RecyclerView list = page(true, 0).findViewById(R.id.recycler_view);
        pageOn(list);
        // After the failed ad, a highlight must still open the video player.
        assertEquals(ProgressQSVideoPlayerActivity.class.getName(), tapAgainWithTheAdFailing(row(list, 0)).getComponent().getClassName());
    }

    @Test
    public void aReplayPartTappedAgainAfterAnAdOpensItsLinkWhenTheAdFails() throws Exception {
        ViewGroup parts = row(replayPage().findViewById(R.id.recycler_view), 0).findViewById(R.id.line_viedo_one_source);
        // After the failed ad, a replay part must still open its link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, tapAgainWithTheAdFailing(parts.getChildAt(0)).getAction());
    }
}
