/*
 * Robolectric tests drive the replay screen, the news screen and the news fragment through their
 * views: the platform date picker and the day arrows, list paging, retrying a page that failed,
 * refresh, and an ad shown before a replay link opens. assertNewsPagedAndOpened holds the paging
 * and tap check, so the activity test and the fragment test assert the same thing. Server control,
 * scrolling and waiting come from helpers inherited from ListTestBase.
 */
package com.fendabex.nbalivestream.activity.subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.ListTestBase;
import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.fragment.NewsFragment;
import com.fendabex.nbalivestream.util.DateCovertUtil;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.fendabex.nbalivestream.util.network.Action;
import com.fendabex.nbalivestream.util.webview.ProgressWebLivesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;

public class NbaReplayAndNewsActivityTest extends ListTestBase {

    @Test
    public void nbaReplayListsTheDayPickedOnThePlatformPickerOrSteppedToAndAPartButtonOpensItsLink() throws Exception {
        View screen = Robolectric.buildActivity(NbaReplayActivity.class).setup().get().getWindow().getDecorView();
        assertShowsDay(screen, 0);
        screen.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Android's DatePickerDialog counts months from zero, so the month value is lowered by
        // one. A pick two days back can fall in the previous month.
        LocalDate day = LocalDate.now().minusDays(2);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The list changes only once the positive button confirms the pick. Setting the date alone
        // does not change it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertShowsDay(screen, -2);
        assertPartOpensItsLink(screen, -2, 1, 0);
        // The right arrow steps from two days back to one day back. The left control then returns
        // to two days back.
        screen.findViewById(R.id.iv_turn_right).performClick();
        assertShowsDay(screen, -1);
        screen.findViewById(R.id.rl_turn_left).performClick();
        assertShowsDay(screen, -2);
    }

    @Test
    public void anArrowTappedWhileTheFirstDayLoadsKeepsThatDay() throws Exception {
        // Port 0 lets the system choose a free port. The first day's request therefore stays in
        // flight while the arrow is tapped.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
            // The server URL points at the silent socket. The try block closes that socket when
            // the test ends.
            settings.setPreferenceValue("server_url", "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
            View screen = Robolectric.buildActivity(NbaReplayActivity.class).setup().get().getWindow().getDecorView();
            screen.findViewById(R.id.iv_turn_left).performClick();
            // The date text still reads today in ISO form, such as 2024-05-10, which shows the
            // arrow did nothing while the load was pending.
            assertEquals(LocalDate.now().toString(), ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
        }
    }

    @Test
    public void dayStepsCrossMonthAndYearEnds() {
        // These cases cover the leap day rolling into March and 1 January stepping back into the
        // previous year. The compact form drops the hyphens.
        assertEquals("2024-03-01", TimeUtils.getAfterDay("2024-02-29", 1));
        assertEquals("2023-12-31", TimeUtils.getBeforeDay("2024-01-01"));
        assertEquals("20240229", TimeUtils.YY_MM_DD2YYMMDD("2024-02-29"));
        // January gives 1, so dateGetDetail reports months counted from one.
        assertEquals(Integer.valueOf(1), DateCovertUtil.dateGetDetail(DateCovertUtil.stringToDate("2024-01-15 12:00:00")).get("month"));
    }

    // ---- news ----

    /** 23 news: pages of 10 by lastId until isOver; a tap opens the article. */
    private void assertNewsPagedAndOpened(Activity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        pageOn(list, 20, 23);
        row(list, 22);
        // 23 items come from two full pages of 10 and a last page of 3, after which isOver stops
        // the paging.
        assertEquals("lastId paging until isOver", 23, list.getAdapter().getItemCount());
        // The expected first row is the first item of the page fetched with lastId 0.
        JSONObject newest = new JSONObject(new Action(context).getNewsList("NBA", 0)).getJSONArray("news").getJSONObject(0);
        assertEquals(newest.getString("title"), shown(list).get(0));

        row(list, 0).performClick();
        // Tapping the first row must start the web activity with the article's url and the
        // news-details title as extras.
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressWebLivesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(newest.getString("url"), article.getStringExtra("url"));
        assertEquals(context.getString(R.string.news_details), article.getCharSequenceExtra("title").toString());
    }

    @Test
    public void nbaNewsIsPagedToTheEndAndATapOpensTheArticle() throws Exception {
        assertNewsPagedAndOpened(Robolectric.buildActivity(NbaNewsActivity.class).setup().get());
    }

    @Test
    public void newsFragmentIsPagedToTheEndAndATapOpensTheArticle() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list exists before the shared check
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NewsFragment.newInstance("NBA")).commitNow();
        assertNewsPagedAndOpened(host);
    }

    @Test
    public void aNextPageThatFailsDropsItsLoadingRowAndIsAskedForAgain() throws Exception {
        NbaNewsActivity activity = Robolectric.buildActivity(NbaNewsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        pageOn(list);
        // With the server down, scrolling to row 9, the last of the first page, asks for the
        // second page and that request fails.
        serverDown();
        row(list, 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> !activity.isLoadingData);
        // Once loading ends the count is back to 10, so no loading row is left behind.
        assertEquals(10, list.getAdapter().getItemCount());
        serverBack("stubs/appserver/data.json");
        // Going back to the top and then to row 9 again triggers a new request for the second
        // page, which now reaches 20 rows.
        row(list, 0); // scrolled back to the end
        row(list, 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void refreshStartsAgainFromTheFirstPage() {
        NbaNewsActivity activity = Robolectric.buildActivity(NbaNewsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        pageOn(list, 20);
        row(list, 0);
        activity.onRefresh(); // a pull at the top of the list
        // After the refresh, paging on to 20 works again from the start of the list.
        pageOn(list, 20);
    }

    @Test
    public void aReplayPartWithAnAdOpensItsLinkOnceTheAdIsClosed() throws Exception {
        View screen = Robolectric.buildActivity(NbaReplayActivity.class).setup().get().getWindow().getDecorView();
        assertShowsDay(screen, 0);
        // The part buttons of the first replay row sit in this container. The first child is
        // tapped.
        ViewGroup parts = row(screen.findViewById(R.id.recycler_view), 0).findViewById(R.id.line_viedo_one_source);
        tapWithOurAdAndCloseIt(parts.getChildAt(0));
        assertEquals(Intent.ACTION_VIEW, shadowOf((Application) context).getNextStartedActivity().getAction());
        // A second started activity would mean the link had opened twice.
        assertNull("opened once", shadowOf((Application) context).getNextStartedActivity());
    }
}
