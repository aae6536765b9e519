/*
 * Tests how StandingsActivity turns the selectCategory and homepage settings into league tabs,
 * each backed by a standings fragment, using the TabPages helpers to read tabs and rows. Settings
 * are written before launch, or before setTabLayout or the category broadcast when testing a
 * rebuild. The last test calls Standings_Fragment.standingsRows directly on games parsed from
 * inline JSON, so grouping, ordering and dedup are checked without the server.
 */
package com.fendabex.nbalivestream.activity;

import static com.fendabex.nbalivestream.activity.TabPages.page;
import static com.fendabex.nbalivestream.activity.TabPages.rows;
import static com.fendabex.nbalivestream.activity.TabPages.showPage;
import static com.fendabex.nbalivestream.activity.TabPages.stalePages;
import static com.fendabex.nbalivestream.activity.TabPages.tabTitles;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fendabex.nbalivestream.ServerTestBase;
import com.fendabex.nbalivestream.fragment.Standings_Fragment;
import com.fendabex.nbalivestream.fragment.Standings_NCAAF_Fragment;
import com.fendabex.nbalivestream.util.entity.EventsNFL_NBA_NCAAF_Bean;
import com.fendabex.nbalivestream.util.entity.StandingsTeamBean;
import com.fendabex.nbalivestream.util.network.json.JsonMananger;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StandingsActivityTest extends ServerTestBase {

    private StandingsActivity launch() {
        return Robolectric.buildActivity(StandingsActivity.class, new Intent(context, StandingsActivity.class)).setup().get();
    }

    @Test
    public void eachChosenLeagueHasAStandingsPageNcaafIncluded() {
        // League names are separated by spaces, and the homepage league is placed first.
        settings.setPreferenceValue("selectCategory", "NBA NCAAF");
        settings.setPreferenceValue("homepage", "NCAAF");
        StandingsActivity standings = launch();
        assertEquals(asList("NCAAF", "NBA"), tabTitles(standings));
        assertEquals(Standings_NCAAF_Fragment.class, page(standings, 0).getClass());
        // Each division name is followed by rows of "rank name record", in the form that
        // TabPages.row produces.
        assertEquals(asList("Big Ten", "1 Oregon Ducks 13-0", "2 Ohio State Buckeyes 10-2", "3 Penn State Nittany Lions 11-2",
                "4 Michigan Wolverines 7-5", "SEC", "1 Georgia Bulldogs 11-2", "2 Texas Longhorns 11-2",
                "3 Alabama Crimson Tide 9-3", "4 LSU Tigers 8-4"), rows(showPage(standings, 0)));
        assertEquals(Standings_Fragment.class, page(standings, 1).getClass());
        // The NBA page uses the general standings fragment.
        assertEquals("Atlantic", rows(showPage(standings, 1)).get(0));
    }

    @Test
    public void withNoChoiceAllFiveLeaguesInOrderAndTheHomepageSwapsWithTheFirst() {
        StandingsActivity standings = launch();
        // Without selectCategory, all five leagues appear in this fixed order.
        assertEquals("no homepage by default", asList("NFL", "NBA", "NCAAF", "MLB", "NHL"), tabTitles(standings));
        settings.setPreferenceValue("homepage", "MLB");
        standings.setTabLayout();
        // The homepage swaps places with the first tab: MLB moves to index 0 and NFL takes MLB's
        // old index 3, while the other tabs stay put.
        assertEquals(asList("MLB", "NBA", "NCAAF", "NFL", "NHL"), tabTitles(standings));
    }

    @Test
    public void aNameOutsideTheFiveOrADoubledSpaceGetsNoTabSoEachTitleKeepsItsPage() {
        // WNBA is not one of the five, and the doubled space yields an empty name. Both are
        // skipped.
        settings.setPreferenceValue("selectCategory", "NFL NBA  WNBA NCAAF");
        StandingsActivity standings = launch();
        assertEquals(asList("NFL", "NBA", "NCAAF"), tabTitles(standings));
        // Page 2 is the NCAAF fragment, so pages are built from the same filtered list as the
        // titles and do not shift.
        assertEquals(Standings_NCAAF_Fragment.class, page(standings, 2).getClass());
    }

    @Test
    public void theCategoryBroadcastRebuildsThePagesAndLeavesNoOldOne() {
        StandingsActivity standings = launch();
        settings.setPreferenceValue("selectCategory", "NHL NBA");
        context.sendBroadcast(new Intent(MainTabNewActivity.broadcastName));
        waitUntil(() -> true);
        assertEquals(asList("NHL", "NBA"), tabTitles(standings));
        // None of the earlier adapter's fragments remain in the fragment manager.
        assertEquals(emptyList(), stalePages(standings));
    }

    @Test
    public void standingsGroupTeamsByDivisionInRankOrderOnceEachWithTheirLatestRecord() {
        // West Ten appears twice with records 1-9 and then 1-10, and East One twice with 9-1 and
        // then 10-1. No Division has no division.
        List<EventsNFL_NBA_NCAAF_Bean> games = JsonMananger.jsonToList("["
                + "{home:{id:'1',longName:'West Ten',division:'West',rankInDivision:'10',record:'1-9'},"
                + "away:{longName:'East One',division:'East',rankInDivision:'1',record:'9-1'}},"
                + "{home:{id:'2',longName:'West Two',division:'West',rankInDivision:'2',record:'6-4'},"
                + "away:{id:'4',longName:'No Division',record:'5-5'}},"
                + "{home:{longName:'East One',division:'East',rankInDivision:'1',record:'10-1'},"
                + "away:{id:'1',longName:'West Ten',division:'West',rankInDivision:'10',record:'1-10'}}]", EventsNFL_NBA_NCAAF_Bean.class);
        List<String> shown = new ArrayList<>();
        // Each row is either a division name String or a StandingsTeamBean.
        for (Object row : Standings_Fragment.standingsRows(games)) {
            StandingsTeamBean team = row instanceof StandingsTeamBean ? (StandingsTeamBean) row : null;
            shown.add(team == null ? (String) row : team.getRankInDivision() + " " + team.getName() + " " + team.getRecord());
        }
        // Ranks are compared as numbers, so 2 comes before 10, whereas text order would put "10"
        // first. Each team appears once with its later record, and the team without a division is
        // left out.
        assertEquals(asList("East", "1 East One 10-1", "West", "2 West Two 6-4", "10 West Ten 1-10"), shown);
    }
}
