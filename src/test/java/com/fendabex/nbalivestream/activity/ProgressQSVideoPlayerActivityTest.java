/*
 * Exercises the highlight video player under Robolectric. Setup makes every media source playable
 * and records the shadow of each media player the activity creates in players. It then opens the
 * player from the intent that tapFirstHighlight returns and waits for the first load. Tests read
 * the current source from the newest shadow in players and drive the player with synthetic
 * vertical drags from slide. They check the source chooser, moving through all highlights
 * including later page fetches, a repeated fetch after a failure, and closing the screen.
 */
package com.fendabex.nbalivestream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.fendabex.nbalivestream.ListTestBase;
import com.fendabex.nbalivestream.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.song.videoplayer.DemoQSVideoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProgressQSVideoPlayerActivityTest extends ListTestBase {

    /**
     * Filled by the create listener in creation order, so the last element is the current player.
     * A source played twice appears twice here, which is why playedCount dedups.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Intent intent;
    private ProgressQSVideoPlayerActivity player;
    private DemoQSVideoView view;

    /** Every address plays; the player is opened by a tap on the newest highlight of the video tab. */
    @Before
    public void openNewestHighlight() {
        // Every data source reports a 60000 ms duration and no preparation delay, so any address
        // prepares and plays instead of failing as unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Registered before the activity is built, so the first player is captured too.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // Kept as a field because tests reread its url extra and rebuild the activity from it.
        intent = tapFirstHighlight();
        player = Robolectric.buildActivity(ProgressQSVideoPlayerActivity.class, intent).setup().get();
        view = player.findViewById(R.id.qs);
        // Tests start only after the first highlight has finished loading.
        waitUntil(() -> !player.isLoadingData);
    }

    private DataSource playing() {
        assertTrue(view.isPlaying());
        // Fails unless the view is playing, then returns the source of the most recently created
        // player.
        return players.get(players.size() - 1).getDataSource();
    }

    private void slide(boolean up) {
        // A drag along the vertical centre line. With a height of 1000, up goes from 800 to 200
        // through 500 and down goes from 200 to 800. The three events at 0, 10 and 20 ms form one
        // gesture.
        float x = view.getWidth() / 2f;
        float from = view.getHeight() * (up ? 0.8f : 0.2f);
        float to = view.getHeight() - from;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, to, 0));
        // Returns only once any fetch or load the slide started has finished, so the next slide or
        // assertion sees a settled player.
        waitUntil(() -> !player.isLoadingData);
    }

    @Test
    public void playsTheHighlightsSourcesNamedForTheSourceChooser() throws Exception {
        // The url extra is a JSON array of sources, each with a name and a url. The first source
        // plays on open.
        JSONArray sources = new JSONArray(intent.getStringExtra("url"));
        assertEquals(DataSource.toDataSource(sources.getJSONObject(0).getString("url")), playing());

        ArrayList<View> chooser = new ArrayList<>();
        // The chooser is found by the first source's name, so its label must show the source now
        // playing.
        view.findViewsWithText(chooser, sources.getJSONObject(0).getString("name"), View.FIND_VIEWS_WITH_TEXT);
        chooser.get(0).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The popup lists each source once, in array order.
        assertEquals(sources.length(), menu.size());
        for (int i = 0; i < sources.length(); i++) {
            assertEquals(sources.getJSONObject(i).getString("name"), menu.getItem(i).getTitle().toString());
        }
    }

    private int playedCount() {
        // The set drops repeats, so a highlight played again after sliding back counts once.
        HashSet<DataSource> played = new HashSet<>();
        for (ShadowMediaPlayer shadow : players) {
            played.add(shadow.getDataSource());
        }
        return played.size();
    }

    @Test
    public void slideUpPlaysEachUnplayedHighlightFetchingMoreAndSlideDownGoesBack() {
        // Twenty-four slides up from the first highlight reach the 25th. With 10 per page, this
        // needs more pages fetched.
        for (int i = 0; i < 24; i++) {
            slide(true);
        }
        assertEquals("all 25 highlights, though a page holds 10", 25, playedCount());
        // After 24 slides players holds 25 entries, so index 23 is the highlight before the last.
        DataSource before = players.get(23).getDataSource();
        slide(true);
        // Sliding up past the last highlight creates no new player.
        assertEquals("none left", 25, players.size());
        slide(false);
        assertEquals(before, playing());
    }

    @Test
    public void aFetchThatFailsIsMadeAgainOnALaterSlide() throws Exception {
        // While the server is down, the seven slides stay among highlights already loaded, but any
        // fetch of the next page fails.
        serverDown();
        for (int i = 0; i < 7; i++) {
            slide(true);
        }
        serverBack("stubs/appserver/data.json");
        // One start plus 7 plus 17 slides makes 25, so all highlights play only if a failed fetch
        // is asked for again.
        for (int i = 0; i < 17; i++) {
            slide(true);
        }
        assertEquals(25, playedCount());
    }

    @Test
    public void backOrTheBackButtonClosesThePlayer() {
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // A fresh activity is built from the same intent because the first one is already
        // finishing.
        player = Robolectric.buildActivity(ProgressQSVideoPlayerActivity.class, intent).setup().get();
        player.findViewById(R.id.league_btn_left_back).performClick();
        assertTrue(player.isFinishing());
    }
}
