/*
 * Drives ProgressWebLivesActivity under Robolectric the way callers open it, through its static
 * start method with a caller activity. The tests then check the displayed title and the first
 * loaded URL, and back-key handling against the WebView history. They also check the
 * WebViewClient's answers for ad and ordinary requests, and the page rewrite triggered through the
 * java_obj JavaScript interface.
 */
package com.fendabex.nbalivestream.util.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.ZZApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ProgressWebLivesActivityTest {

    /**
     * The activity is rebuilt from the intent the caller actually started, so the tests exercise
     * the real extras written by start.
     */
    private ProgressWebLivesActivity open(String title, String url) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        ProgressWebLivesActivity.start(caller, title, url);
        return Robolectric.buildActivity(ProgressWebLivesActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * Sends a full key press, down then up, so the test holds whichever of the two events the
     * activity reacts to.
     */
    private static void pressBack(ProgressWebLivesActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensWithItsTitleAndUrlAndBackGoesThroughThePageHistoryThenCloses() {
        ProgressWebLivesActivity activity = open("《Lakers vs Celtics》", "https://stream.example.com/live/1");
        // The 《》 marks around the given title are expected to be stripped before display.
        assertEquals("Lakers vs Celtics", ((TextView) activity.findViewById(R.id.tv_base_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.mWebView);
        assertEquals("https://stream.example.com/live/1", shadowOf(webView).getLastLoadedUrl());

        // With two history entries there is a page to go back to, so the first back press must
        // call goBack once and leave the activity open. The second press is expected to finish it.
        shadowOf(webView).pushEntryToHistory("https://stream.example.com/live/1");
        shadowOf(webView).pushEntryToHistory("https://stream.example.com/live/2");
        pressBack(activity);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blockedRequestsGetAnEmptyAnswerWhileTheStreamAndOtherUrlsPass() {
        // The rule is set before the activity opens, so the app-level rule is already in place
        // when requests arrive.
        ZZApplication.getInstance().setAdUrlRules(new ArrayList<>(Collections.singletonList("||promo.example.biz^")));
        ProgressWebLivesActivity activity = open("Game", "https://stream.example.com/live/1");
        WebView webView = activity.findViewById(R.id.mWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The three URLs cover an asset domain's subdomain, an asset keyword in the path, and the
        // app-level rule. Each must get a response object whose data is null, rather than a null
        // return.
        for (String blocked : new String[]{"https://cdn.ads.example.com/show.js", "https://www.example.org/adframe/300x250.html",
                "https://promo.example.biz/banner.png"}) {
            WebResourceResponse answer = client.shouldInterceptRequest(webView, blocked);
            assertNotNull(blocked, answer);
            assertNull(answer.getData());
        }
        // A null return lets the WebView fetch the request itself, so both the stream playlist and
        // the ordinary page must pass through unblocked.
        assertNull(client.shouldInterceptRequest(webView, "https://edge1.wzcdn264.net:8443/hls/game.m3u8"));
        assertNull(client.shouldInterceptRequest(webView, "https://www.sportsnews.example/nba/scores"));
    }

    @Test
    public void aLoadedPageWithAnApostropheIsWrittenBackWithoutItsAdElements() {
        ProgressWebLivesActivity activity = open("Game", "https://stream.example.com/live/1");
        WebView webView = activity.findViewById(R.id.mWebView);
        ((ProgressWebLivesActivity.InJavaScriptLocalObj) shadowOf(webView).getJavascriptInterface("java_obj"))
                .removeAds("<head></head><body><div class=\"top ad-banner\"><img src=\"x.png\"></div>"
                        + "<p>Tonight's game: Utah v Atlanta</p><p>C:\\streams</p></body>");
        // Runs the main looper so any work removeAds posts there finishes before the last loaded
        // URL is read.
        idleMainLooper();
        // The argument must be one whole single-quoted JavaScript literal.
        Matcher literal = Pattern.compile("set_new_html\\('((?:[^'\\\\]|\\\\.)*)'\\); $").matcher(shadowOf(webView).getLastLoadedUrl());
        // The capture group allows only characters other than a quote or backslash, or a backslash
        // followed by one character, and the match must end the URL. An unescaped apostrophe would
        // therefore make find fail.
        assertTrue(literal.find());
        // Undoing each backslash escape must restore the ad-free page exactly, including the
        // apostrophe and the single backslash.
        assertEquals("<head></head><body><p>Tonight's game: Utah v Atlanta</p><p>C:\\streams</p></body>",
                literal.group(1).replaceAll("\\\\(.)", "$1"));
    }
}
