/*
 * Tests the NBA screen that shows a Scoreboard tab and a Standings tab, read through the TabPages
 * helpers. Before each test, launch turns both banner flags off, builds the activity and checks
 * the two tab titles. The scoreboard test compares the first row against page 1 of NBA games
 * fetched again through Action. The standings test checks division headers and team rows at fixed
 * positions. The broadcast test checks that a rebuild keeps the tabs and leaves no old fragments
 * behind.
 */
package com.fendabex.nbalivestream.activity.subs;

import static com.fendabex.nbalivestream.activity.TabPages.gameRow;
import static com.fendabex.nbalivestream.activity.TabPages.row;
import static com.fendabex.nbalivestream.activity.TabPages.rows;
import static com.fendabex.nbalivestream.activity.TabPages.showPage;
import static com.fendabex.nbalivestream.activity.TabPages.stalePages;
import static com.fendabex.nbalivestream.activity.TabPages.tabTitles;
import static com.fendabex.nbalivestream.activity.TabPages.text;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ServerTestBase;
import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.activity.MainTabNewActivity;
import com.fendabex.nbalivestream.util.network.Action;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NBA_Scoreboard_StandingsActivityTest extends ServerTestBase {

    private NBA_Scoreboard_StandingsActivity screen;

    /** Opens the scoreboard tab's screen as MainTabNewActivity's tab intent does. */
    @Before
    public void launch() {
        // The banner flags are static. With both off, the list holds no ad rows, so row positions
        // match feed positions.
        ZZApplication.showOurBanner = false;
        ZZApplication.showThirdBanner = false;
        screen = Robolectric.buildActivity(NBA_Scoreboard_StandingsActivity.class,
                new Intent(context, NBA_Scoreboard_StandingsActivity.class)).setup().get();
        assertEquals(asList("Scoreboard", "Standings"), tabTitles(screen));
    }

    @Test
    public void scoreboardPageShowsTheNbaGamesWithTheirScores() throws Exception {
        RecyclerView list = showPage(screen, 0);
        // The same page request the screen makes: page 1, 20 per page. The first game is finished,
        // so it has scores.
        JSONObject first = new JSONArray(new Action(context).getGame("NBA", 1, 20)).getJSONObject(0);
        assertEquals("post", first.getString("status"));
        assertEquals(gameRow(first), row(list, 0));
        // lineScores index 3 is the fourth period, shown in tv_away_4 of the first child, which is
        // row 0 because the list sits at the top.
        assertEquals("the last quarter", first.getJSONObject("away").getJSONArray("lineScores").getString(3),
                text(list.getChildAt(0), R.id.tv_away_4));
    }

    @Test
    public void standingsPageShowsTheNbaTeamsByDivisionWithRecords() {
        List<String> rows = rows(showPage(screen, 1));
        // Three divisions of five teams plus three headers make 18 rows. Atlantic is at 0, Central
        // at 6 and Pacific at 12, so rows 5, 17 and the slices below are the last team of each.
        assertEquals(18, rows.size());
        assertEquals(asList("Atlantic", "1 Boston Celtics 41-14", "2 New York Knicks 36-20"), rows.subList(0, 3));
        assertEquals(asList("5 Toronto Raptors 18-38", "Central", "1 Cleveland Cavaliers 44-11"), rows.subList(5, 8));
        assertEquals(asList("Pacific", "1 Los Angeles Lakers 34-20"), rows.subList(12, 14));
        assertEquals("5 Phoenix Suns 26-29", rows.get(17));
    }

    @Test
    public void theCategoryBroadcastRebuildsThePagesAndLeavesNoOldOne() {
        context.sendBroadcast(new Intent(MainTabNewActivity.broadcastName));
        waitUntil(() -> true);
        assertEquals(asList("Scoreboard", "Standings"), tabTitles(screen));
        // The rebuild removed the earlier adapter's fragments.
        assertEquals(emptyList(), stalePages(screen));
    }
}
