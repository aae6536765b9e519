package com.fendabex.nbalivestream.activity;

import static com.fendabex.nbalivestream.activity.TabPages.page;
import static com.fendabex.nbalivestream.activity.TabPages.row;
import static com.fendabex.nbalivestream.activity.TabPages.showPage;
import static com.fendabex.nbalivestream.activity.TabPages.stalePages;
import static com.fendabex.nbalivestream.activity.TabPages.tabTitles;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ServerTestBase;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.fragment.Events_Fragment;
import com.fendabex.nbalivestream.fragment.Events_MLB_Fragment;
import com.fendabex.nbalivestream.fragment.Events_NHL_Fragment;
import com.fendabex.nbalivestream.util.network.Action;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class EventsActivityTest extends ServerTestBase {

    /**
     * ZZApplication's banner flags are static and outlive a test, so both are switched off before
     * each one; anAdRowFollowsEveryThirdGame turns the third-party flag back on itself.
     */
    @Before
    public void noBanners() {
        ZZApplication.showOurBanner = false;
        ZZApplication.showThirdBanner = false;
    }

    /** Opens the "more" tab's screen as MainTabNewActivity's tab intent does. */
    private EventsActivity launch() {
        return Robolectric.buildActivity(EventsActivity.class, new Intent(context, EventsActivity.class)).setup().get();
    }

    private String gameRow(String league, int page, int index) throws Exception {
        return TabPages.gameRow(new JSONArray(new Action(context).getGame(league, page, 20)).getJSONObject(index));
    }

    @Test
    public void withNoChoiceEachOfTheFiveLeaguesHasAPageListingItsGames() throws Exception {
        EventsActivity events = launch();
        List<String> leagues = asList("NBA", "NFL", "NCAAF", "MLB", "NHL");
        assertEquals("the default homepage NBA first", leagues, tabTitles(events));
        // NBA, NFL and NCAAF share Events_Fragment, while MLB and NHL each have their own page
        // class.
        List<Class<?>> pages = asList(Events_Fragment.class, Events_Fragment.class, Events_Fragment.class,
                Events_MLB_Fragment.class, Events_NHL_Fragment.class);
        for (int i = 0; i < leagues.size(); i++) {
            assertEquals(pages.get(i), page(events, i).getClass());
            assertEquals(gameRow(leagues.get(i), 1, 0), row(showPage(events, i), 0));
        }
    }

    @Test
    public void categoryBroadcastFromTheMainScreenRebuildsTheTabs() throws Exception {
        settings.setPreferenceValue("selectCategory", "NBA NFL");
        EventsActivity events = launch();
        showPage(events, 0);

        // The new choice and homepage take effect only through the broadcast. The empty wait just
        // idles the main looper once, so the receiver runs and rebuilds the tabs.
        settings.setPreferenceValue("selectCategory", "NFL MLB NHL");
        settings.setPreferenceValue("homepage", "NHL");
        context.sendBroadcast(new Intent(MainTabNewActivity.broadcastName));
        waitUntil(() -> true);

        assertEquals(asList("NHL", "MLB", "NFL"), tabTitles(events));
        assertEquals("no page of the old tabs is left", emptyList(), stalePages(events));
        assertEquals(Events_NHL_Fragment.class, page(events, 0).getClass());
        assertEquals(gameRow("NHL", 1, 0), row(showPage(events, 0), 0));
    }

    @Test
    public void chosenLeaguesKeepTheirFirstPlaceAndTheHomepageSwapsWithTheFirst() {
        // Blanks at either end and the second NFL are dropped, and each league keeps its first
        // place: NFL NBA NCAAF MLB. The homepage MLB then swaps with the first, NFL, giving MLB
        // NBA NCAAF NFL.
        settings.setPreferenceValue("selectCategory", " NFL NBA NCAAF NFL MLB ");
        settings.setPreferenceValue("homepage", "MLB");
        EventsActivity events = launch();
        assertEquals(asList("MLB", "NBA", "NCAAF", "NFL"), tabTitles(events));

        settings.setPreferenceValue("homepage", "NHL");
        // setTabLayout rebuilds from the current preferences. NHL is not among the chosen leagues,
        // so no swap happens and the chosen order stands.
        events.setTabLayout();
        assertEquals("a homepage not chosen changes nothing", asList("NFL", "NBA", "NCAAF", "MLB"), tabTitles(events));
    }

    @Test
    public void aNameOutsideTheFiveOrADoubledSpaceGetsNoTabSoEachTitleKeepsItsPage() {
        // WNBA and the empty name between the two spaces get no tab, so NHL becomes page 1 and is
        // still backed by the NHL page class.
        settings.setPreferenceValue("selectCategory", "NBA WNBA  NHL");
        EventsActivity events = launch();
        assertEquals(asList("NBA", "NHL"), tabTitles(events));
        assertEquals(Events_NHL_Fragment.class, page(events, 1).getClass());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAnEmptyOne() throws Exception {
        // The first page shows 20 rows. Scrolling to the last one loads page 2, which adds 14 rows
        // for a total of 34. Scrolling to row 33 loads page 3, which is empty, so one loading_end
        // row is appended, giving 35.
        RecyclerView list = showPage(launch(), 0);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        waitUntil(() -> list.getAdapter().getItemCount() == 34);
        assertEquals(gameRow("NBA", 2, 0), row(list, 20));
        list.scrollToPosition(33);
        waitUntil(() -> list.getAdapter().getItemCount() == 35);
        assertEquals(context.getString(R.string.loading_end), row(list, 34));
    }

    @Test
    public void anAdRowFollowsEveryThirdGame() throws Exception {
        ZZApplication.showThirdBanner = true;
        settings.setPreferenceValue("selectCategory", "NFL");
        RecyclerView list = showPage(launch(), 0);
        StringBuilder kinds = new StringBuilder();
        // With the third-party banner on, an ad row follows each three game rows. Seven games
        // therefore fill nine rows as G G G A G G G A G.
        for (int i = 0; i < 9; i++) {
            kinds.append(row(list, i).equals("ad") ? "A" : "G");
        }
        assertEquals("the 7 NFL games", "GGGAGGGAG", kinds.toString());
    }
}
