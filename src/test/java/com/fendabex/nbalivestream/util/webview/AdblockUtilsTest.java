/*
 * Checks that removeAd strips from an HTML string every element the asset rules target: a script
 * from a blocked domain, the sponsor-box element with its child, a div whose classes include
 * ad-banner alongside another class, and a tracker image.
 */
package com.fendabex.nbalivestream.util.webview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdblockUtilsTest {

    @Test
    public void removeAdReturnsThePageWithoutTheAdElements() {
        String page = "<head><script src=\"https://ads.example.com/show.js\"></script></head>"
                + "<body><div id=\"sponsor-box\"><div>Buy</div></div>"
                + "<p class=\"story\">Lakers win</p>"
                + "<div class=\"top ad-banner\"><img src=\"x.png\"></div>"
                + "<img src=\"https://tracker.example.net/p.gif\">"
                + "<a href=\"https://static.ads.example.com/logo.png\">Logo</a></body>";
        // The link to static.ads.example.com must survive through its exception rule, and the
        // remaining markup must come back character for character.
        assertEquals("<head></head><body><p class=\"story\">Lakers win</p>"
                        + "<a href=\"https://static.ads.example.com/logo.png\">Logo</a></body>",
                AdblockUtils.getInstance().removeAd(page));
    }
}
