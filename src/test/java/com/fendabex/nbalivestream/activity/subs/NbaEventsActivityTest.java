/*
 * Tests NbaEventsActivity's game list against the test server: first-page content, ad rows, the
 * empty state, paging and its retry, pull to refresh, buttons that follow game status, the
 * stream-link dialog, and calendar reminders. Tests read the activity's items for content and its
 * RecyclerView rows, scrolled into view, for what is shown. The row helpers idle the main looper
 * so views are bound before they are read. flagsAndLinks runs first, turning ads off and storing
 * the config's top and bottom links, which the stream dialog lists. FakeCalendar serves the
 * calendar authority only in the reminder test.
 */
package com.fendabex.nbalivestream.activity.subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ServerTestBase;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.activity.MainTabNewActivity;
import com.fendabex.nbalivestream.util.MD5;
import com.fendabex.nbalivestream.util.TimeUtils;
import com.fendabex.nbalivestream.util.entity.EventsNFL_NBA_NCAAF_Bean;
import com.fendabex.nbalivestream.util.entity.Events_AD_Bean;
import com.fendabex.nbalivestream.util.entity.GameEmptyBean;
import com.fendabex.nbalivestream.util.entity.LoadingBean;
import com.fendabex.nbalivestream.util.entity.LoadingEndBean;
import com.fendabex.nbalivestream.util.local.DBHelperCollect;
import com.fendabex.nbalivestream.util.network.Action;
import com.fendabex.nbalivestream.util.webview.ProgressWebLivesActivity;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import appserver.AppServer;

public class NbaEventsActivityTest extends ServerTestBase {

    // Games of the server stand-in: finished, live (with streams and a VIP stream), to come (with streams), to come (none).
    private static final String FINISHED = "401015", LIVE = "401016", TO_COME = "401018", TO_COME_NO_STREAMS = "401019";

    @Before
    public void flagsAndLinks() throws Exception {
        // The ad flags are static. With all of them off, items holds only games unless a test
        // turns them on.
        ZZApplication.showOurBanner = ZZApplication.showThirdBanner = false;
        ZZApplication.showOurFullscreen = ZZApplication.showThirdFullscreen = false;
        JSONObject config = new JSONObject(new Action(context).getSysData(""));
        // The stream dialog reads these stored links, so they must exist before the activity
        // opens.
        settings.setPreferenceValue("sys_topLinks", config.getJSONArray("topLinks").toString());
        settings.setPreferenceValue("sys_bottomLinks", config.getJSONArray("bottomLinks").toString());
    }

    /** Stands for the device's calendar: one calendar; its events in a database in memory. */
    public static class FakeCalendar extends ContentProvider {
        /**
         * create(null) makes an in-memory database, which is gone with the provider.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The columns are the calendar event columns the app and tests use. Untyped columns
            // take any value.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart INTEGER, dtend, eventTimezone, hasAlarm)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any calendars query returns one calendar with id 1. The single-value row requires a
            // one-column projection, or addRow throws.
            if (uri.getPath().startsWith("/calendars")) {
                MatrixCursor calendars = new MatrixCursor(projection);
                calendars.addRow(new Object[]{1L});
                return calendars;
            }
            // Every other URI is answered from the events table, with the selection and arguments
            // passed through.
            return db.query("events", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only /events paths store a row and return its new id. Any other path stores nothing
            // and returns id 1.
            return ContentUris.withAppendedId(uri, uri.getPath().startsWith("/events") ? db.insert("events", null, values) : 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("events", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Runs the tasks queued on the main looper, such as adapter binding and layout.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NbaEventsActivity open() {
        NbaEventsActivity activity = Robolectric.buildActivity(NbaEventsActivity.class, new Intent(context, NbaEventsActivity.class)).setup().get();
        // Waits until the first page has arrived.
        waitUntil(() -> !activity.items.isEmpty());
        return activity;
    }

    private static List<EventsNFL_NBA_NCAAF_Bean> games(NbaEventsActivity activity) {
        return activity.items.stream().filter(EventsNFL_NBA_NCAAF_Bean.class::isInstance)
                .map(EventsNFL_NBA_NCAAF_Bean.class::cast).collect(Collectors.toList());
    }

    /** The list as G (game) and A (ad row). */
    private static String layout(NbaEventsActivity activity) {
        // Items that are neither games nor ads, such as the empty or loading rows, show as "?".
        return activity.items.stream().map(item -> item instanceof Events_AD_Bean ? "A" : item instanceof EventsNFL_NBA_NCAAF_Bean ? "G" : "?")
                .collect(Collectors.joining());
    }

    private static EventsNFL_NBA_NCAAF_Bean game(NbaEventsActivity activity, String eventId) {
        // get() throws if no game has that id.
        return games(activity).stream().filter(game -> eventId.equals(game.getEventId())).findFirst().get();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // Idling after the scroll lets the holder be laid out. The position must exist, or
        // itemView is read from null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(NbaEventsActivity activity, String eventId) {
        return row(activity.recyclerView, activity.items.indexOf(game(activity, eventId)));
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String text(View view, String idName) {
        // Resolves the id by its name, so side and period can build ids such as tv_home_1.
        return text(view, context.getResources().getIdentifier(idName, "id", context.getPackageName()));
    }

    private static void scrollToEnd(NbaEventsActivity activity) {
        activity.recyclerView.scrollToPosition(activity.items.size() - 1);
        // The extra 100 ms of looper time lets delayed tasks run, such as a load-more posted after
        // the scroll.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Dialog click(View view) {
        view.performClick();
        idle();
        // Returns the latest dialog, which is an older one if the click opened none.
        return ShadowDialog.getLatestDialog();
    }

    private static Intent started(NbaEventsActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The stream dialog's link names (a button, or for a link with a colour, a text); clicks the one called clickName. */
    private static List<String> links(Dialog dialog, String clickName) {
        RecyclerView list = dialog.findViewById(R.id.list_live_stream);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A link with a colour shows tv_name, and any other link shows the btn_name button.
            TextView link = row(list, i).findViewById(shown(row(list, i), R.id.btn_name) ? R.id.btn_name : R.id.tv_name);
            names.add(link.getText().toString());
            if (names.get(i).equals(clickName)) {
                // The loop carries on after the click, so names after the clicked one are still
                // collected.
                click(link);
            }
        }
        return names;
    }

    @Test
    public void listShowsEachGameWithLocalTimeTeamsRecordsLineScoresAndTotals() throws Exception {
        JSONArray page1 = new JSONArray(new Action(context).getGame("NBA", 1, 20));
        NbaEventsActivity activity = open();
        // With ads off, the 20 games of page 1 produce no ad rows.
        assertEquals("G".repeat(20), layout(activity));
        for (int i = 0; i < page1.length(); i++) {
            assertEquals(page1.getJSONObject(i).getString("eventId"), games(activity).get(i).getEventId());
        }

        JSONObject finished = page1.getJSONObject(14);
        View row = row(activity, finished.getString("eventId"));
        for (String side : new String[]{"home", "away"}) {
            JSONObject team = finished.getJSONObject(side);
            assertEquals(team.getString("longName"), text(row, "tv_" + side + "_team_name"));
            assertEquals(team.getString("record") + (side.equals("home") ? " Home" : " Away"), text(row, "tv_" + side + "_team_score"));
            int total = 0;
            for (int period = 1; period <= 4; period++) {
                assertEquals(team.getJSONArray("lineScores").getString(period - 1), text(row, "tv_" + side + "_" + period));
                // The total shown is the sum of the four periods. For example, 25, 30, 20 and 27
                // give 102.
                total += team.getJSONArray("lineScores").getInt(period - 1);
            }
            assertEquals(String.valueOf(total), text(row, "tv_" + side + "_t"));
        }

        // The server sends in UTC this game of two days ago, 7 pm here.
        String day = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.ENGLISH));
        // The row shows the local day as weekday, month and day, then a newline and the local
        // time.
        assertEquals(day + "\n7:00 PM", text(row(activity, page1.getJSONObject(12).getString("eventId")), R.id.tv_status_timetitle));
    }

    @Test
    public void adRowsFollowEveryThirdGame_OwnBannersFirstThenThirdPartyElseNone() throws Exception {
        // The config's own banners (its sysAds turn showOurBanner on), their images asked of the stand-in.
        String config = new Action(context).getSysData("").replace("https://example.com/ads/", server.baseUrl() + "ads/");
        // The edited config, with its ad image addresses on the test server, is saved as adReturn,
        // where the activity reads its own banners.
        settings.setPreferenceValue("adReturn", config);
        ZZApplication.showOurBanner = ZZApplication.showThirdBanner = true;
        NbaEventsActivity activity = open();
        // An ad follows every third game: 20 games give ads after games 3, 6, 9, 12, 15 and 18,
        // then two games, making 26 items.
        String everyThird = "GGGAGGGAGGGAGGGAGGGAGGGAGG";
        assertEquals(everyThird, layout(activity));
        Events_AD_Bean own = (Events_AD_Bean) activity.items.get(3);
        assertTrue(config.contains("\"image\":\"" + own.getImgUrl() + "\""));
        View image = row(activity.recyclerView, 3).findViewById(R.id.iv_ad);
        // The image height is the screen width times the ad's percent. For example, 1080 px times
        // 0.25 is 270 px.
        assertEquals((int) (context.getResources().getDisplayMetrics().widthPixels * own.getPercent()), image.getLayoutParams().height);
        image.performClick();
        // Clicking the image opens the ad's link as the started intent's data.
        assertEquals(own.getLinkUrl(), started(activity).getDataString());

        ZZApplication.showOurBanner = false;
        // onRefresh reloads page 1 under the changed flags.
        activity.onRefresh();
        waitUntil(() -> !activity.isLoadingData);
        assertEquals(everyThird, layout(activity));
        // Third-party ad rows carry "-1" as their image and host an AdView instead.
        assertEquals("-1", ((Events_AD_Bean) activity.items.get(3)).getImgUrl());
        assertTrue(((ViewGroup) row(activity.recyclerView, 3).findViewById(R.id.fl_ad_container)).getChildAt(0) instanceof AdView);

        ZZApplication.showThirdBanner = false;
        activity.onRefresh();
        waitUntil(() -> !activity.isLoadingData);
        // With both banner flags off, no ad rows remain.
        assertEquals("G".repeat(20), layout(activity));
    }

    @Test
    public void noGamesShowsTheEmptyRow() throws Exception {
        JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/appserver/data.json")));
        // A copy of the data file with no NBA games, served by a second AppServer over a temp
        // file.
        data.getJSONObject("games").put("NBA", new JSONArray());
        Path file = Files.createTempFile("data", ".json");
        Files.writeString(file, data.toString());
        AppServer noGames = new AppServer(0, file.toString());
        noGames.start();
        try {
            // server_url points the app at that server. The finally block stops it and deletes the
            // file even if an assertion fails.
            settings.setPreferenceValue("server_url", noGames.baseUrl());
            NbaEventsActivity activity = open();
            assertEquals(1, activity.items.size());
            assertTrue(activity.items.get(0) instanceof GameEmptyBean);
            // The one item is the empty row, shown as a plain TextView.
            assertEquals(context.getString(R.string.no_games), ((TextView) row(activity.recyclerView, 0)).getText().toString());
        } finally {
            noGames.stop();
            Files.delete(file);
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeft() throws Exception {
        // Page 2 fetched directly, to know how many games it adds.
        JSONArray page2 = new JSONArray(new Action(context).getGame("NBA", 2, 20));
        NbaEventsActivity activity = open();
        scrollToEnd(activity);
        // Page 2's games are appended after the first 20 in order.
        waitUntil(() -> games(activity).size() == 20 + page2.length());
        assertEquals(page2.getJSONObject(0).getString("eventId"), games(activity).get(20).getEventId());

        scrollToEnd(activity);
        // Reaching the end again finds no more games, so the last item becomes the end marker and
        // the game count stays the same.
        waitUntil(() -> activity.items.get(activity.items.size() - 1) instanceof LoadingEndBean);
        assertEquals(20 + page2.length(), games(activity).size());
    }

    @Test
    public void aNextPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        JSONArray page2 = new JSONArray(new Action(context).getGame("NBA", 2, 20));
        NbaEventsActivity activity = open();
        serverDown();
        scrollToEnd(activity);
        waitUntil(() -> !activity.isLoadingData);
        // A failed next page must not leave the loading row at the end.
        assertFalse(activity.items.get(activity.items.size() - 1) instanceof LoadingBean);
        serverBack("stubs/appserver/data.json");
        // Scrolling away and back lets the list reach its end again and ask for the page.
        activity.recyclerView.scrollToPosition(0); // and back to the end
        idle();
        scrollToEnd(activity);
        waitUntil(() -> games(activity).size() == 20 + page2.length());
        assertEquals(page2.getJSONObject(0).getString("eventId"), games(activity).get(20).getEventId());
    }

    @Test
    public void pullToRefreshReloadsPageOne() throws Exception {
        NbaEventsActivity activity = open();
        scrollToEnd(activity);
        waitUntil(() -> games(activity).size() > 20);
        EventsNFL_NBA_NCAAF_Bean first = games(activity).get(0);

        // The pull gesture is the library's; it ends in the layout's listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is the private field holding the activity's refresh listener. Calling it does
        // what a finished pull does.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        waitUntil(() -> games(activity).size() == 20 && !activity.isLoadingData);
        // The list is rebuilt from page 1, so the first game is a new object with the same event
        // id.
        assertFalse(games(activity).contains(first));
        assertEquals(first.getEventId(), games(activity).get(0).getEventId());
        // The spinner stops once the reload is done.
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void rowButtonsFollowTheStatus() {
        NbaEventsActivity activity = open();
        View finished = row(activity, FINISHED);
        // A finished game shows neither the start button nor the reminder area.
        assertFalse(shown(finished, R.id.btn_start) || shown(finished, R.id.btn_rl));

        View live = row(activity, LIVE);
        // A live game shows an enabled start button labelled with the live-streaming text, and no
        // reminder area.
        assertTrue(shown(live, R.id.btn_start) && live.findViewById(R.id.btn_start).isEnabled());
        assertEquals(context.getString(R.string.live_streaming_now), text(live, R.id.btn_start));
        assertFalse(shown(live, R.id.btn_rl));

        View toCome = row(activity, TO_COME);
        assertFalse(shown(toCome, R.id.btn_start));
        // A game to come with streams shows the add-reminder button and the coming-soon button.
        assertTrue(shown(toCome, R.id.btn_rl_ok_add) && shown(toCome, R.id.btn_coming_soon));
        // A game to come with no streams gets no coming-soon button.
        assertFalse(shown(row(activity, TO_COME_NO_STREAMS), R.id.btn_coming_soon));
    }

    @Test
    public void liveStreamingNowListsTheGamesLinks_TypeTwoOpensTheWebScreen_TypeOneAnOutsideViewer() {
        NbaEventsActivity activity = open();
        Dialog dialog = click(row(activity, LIVE).findViewById(R.id.btn_start));
        // The top links, the game's streams, its VIP stream, the bottom links.
        assertEquals("[Schedule, Fan Forum, HD Stream, Mirror, Official Stream, VIP 1080p, Radio]", links(dialog, "VIP 1080p").toString());
        // VIP 1080p opens the app's own web screen, with the link's name as title and its address
        // as url.
        Intent web = started(activity);
        assertEquals(ProgressWebLivesActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("VIP 1080p", web.getStringExtra("title"));
        assertEquals("https://example.com/live/nba/401016/vip1", web.getStringExtra("url"));

        // The same dialog stays open, and Official Stream starts a view intent for its address.
        links(dialog, "Official Stream");
        Intent viewer = started(activity);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://example.com/live/nba/401016/3", viewer.getDataString());
    }

    @Test
    public void linkWithoutColourShowsTheTipsFirstUnlessDontShowAgainWasTicked() {
        NbaEventsActivity activity = open();
        Dialog dialog = click(row(activity, LIVE).findViewById(R.id.btn_start));
        // HD Stream has no colour, so a tips dialog opens first and nothing starts yet.
        links(dialog, "HD Stream");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips != dialog && tips.isShowing());
        assertNull(started(activity));
        // Ticking the box and confirming opens the stream and stores the choice.
        tips.findViewById(R.id.cb_show_again).performClick();
        tips.findViewById(R.id.btn_right).performClick();
        assertEquals("https://example.com/live/nba/401016/1", started(activity).getStringExtra("url"));

        links(dialog, "HD Stream");
        // On the second click no new dialog appears, since the latest is still the tips dialog,
        // and the stream opens directly.
        assertSame(tips, ShadowDialog.getLatestDialog());
        assertEquals("https://example.com/live/nba/401016/1", started(activity).getStringExtra("url"));
    }

    private Cursor calendarEvents(String title) {
        // Returns DTSTART for each event with the given title. Callers close the cursor with
        // try-with-resources.
        return context.getContentResolver().query(Events.CONTENT_URI, new String[]{Events.DTSTART}, "title = ?", new String[]{title}, null);
    }

    @Test
    public void addReminderWritesTheEventAndTheKeyAndCancelRemovesThem() throws Exception {
        // Registers FakeCalendar under the authority of the CalendarContract URIs, so the app's
        // calendar calls reach it.
        Robolectric.buildContentProvider(FakeCalendar.class).create("com.android.calendar");
        NbaEventsActivity activity = open();
        EventsNFL_NBA_NCAAF_Bean game = game(activity, TO_COME);
        // The title is the app name, a full-width colon, then home VS away team names.
        String title = context.getString(R.string.app_name) + "：" + game.getHome().getFullName() + " VS " + game.getAway().getFullName();
        // The key is the MD5 of the title plus the local start time, and it is saved in
        // DBHelperCollect.
        String key = MD5.get(title + TimeUtils.utcToLocal(game.getStartDate()));
        // The inner click opens the confirmation dialog, and the outer click presses its right
        // button.
        click(click(row(activity, TO_COME).findViewById(R.id.btn_rl_ok_add)).findViewById(R.id.btn_right));
        try (Cursor event = calendarEvents(title)) {
            assertTrue(event.moveToFirst());
            // The start date is UTC text with a space before the time. Replacing the space with T
            // and appending Z gives an ISO instant, and dtstart holds its epoch milliseconds.
            assertEquals(Instant.parse(game.getStartDate().replace(' ', 'T') + "Z").toEpochMilli(), event.getLong(0));
        }
        assertTrue(new DBHelperCollect(context).isExists(key));
        assertEquals(context.getString(R.string.add_remain_seccess), ShadowToast.getTextOfLatestToast());
        // The row now offers to cancel the reminder.
        assertTrue(shown(row(activity, TO_COME), R.id.btn_rl_cancel_add));

        ContentValues otherDay = new ContentValues(); // the same teams' reminder on another day
        otherDay.put(Events.TITLE, title);
        otherDay.put(Events.DTSTART, 0L);
        // This goes through the resolver into FakeCalendar's events table.
        context.getContentResolver().insert(Events.CONTENT_URI, otherDay);
        click(click(row(activity, TO_COME).findViewById(R.id.btn_rl_cancel_add)).findViewById(R.id.btn_right));
        try (Cursor event = calendarEvents(title)) {
            assertTrue(event.moveToFirst());
            // Only the other-day event is left, so cancelling matched the start time as well as
            // the title.
            assertEquals(1, event.getCount());
            assertEquals(0L, event.getLong(0));
        }
        assertFalse(new DBHelperCollect(context).isExists(key));
        assertEquals(context.getString(R.string.delete_remain_seccess), ShadowToast.getTextOfLatestToast());
        // The row offers to add the reminder again.
        assertTrue(shown(row(activity, TO_COME), R.id.btn_rl_ok_add));
    }

    @Test
    public void withoutTheCalendarPermissionTheDialogAsksForItAndBroadcastsTheRequest() {
        // With no requested permissions, the calendar permission is not granted to the activity.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions = new String[0];
        NbaEventsActivity activity = open();
        Dialog ask = click(row(activity, TO_COME).findViewById(R.id.btn_rl_ok_add));
        // The tips text is found through the dialog window's decor view.
        assertEquals(context.getString(R.string.dialog_need_Permission), text(ask.getWindow().getDecorView(), R.id.tv_tips_text));
        ask.findViewById(R.id.btn_right).performClick();
        List<Intent> sent = shadowOf(ZZApplication.getInstance()).getBroadcastIntents();
        // Confirming sends the permission broadcast, checked as the newest broadcast intent.
        assertEquals(MainTabNewActivity.permissionBroadcastName, sent.get(sent.size() - 1).getAction());
    }
}
