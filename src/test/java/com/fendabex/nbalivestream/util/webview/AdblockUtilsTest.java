package com.fendabex.nbalivestream.util.webview;

import com.fendabex.nbalivestream.ZZApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdblockUtilsTest {

    @Test
    public void blockedRequestsMatchWhileTheStreamAndOtherUrlsPass() {
        ZZApplication.getInstance().setAdUrlRules(new ArrayList<>(Collections.singletonList("||promo.example.biz^")));
        AdblockUtils adblock = AdblockUtils.getInstance();
        assertTrue(adblock.isMatch("https://cdn.ads.example.com/show.js"));
        assertTrue(adblock.isMatch("https://www.example.org/adframe/300x250.html"));
        assertTrue(adblock.isMatch("https://e.dtscout.com/e/"));
        assertTrue(adblock.isMatch("https://promo.example.biz/banner.png"));
        assertTrue(adblock.checkWhiteList("https://edge1.wzcdn264.net:8443/hls/game.m3u8"));
        assertFalse(adblock.isMatch("https://www.sportsnews.example/nba/scores"));
    }

    @Test
    public void removeAdReturnsThePageWithoutTheAdElements() {
        String page = "<head><script src=\"https://ads.example.com/show.js\"></script></head>"
                + "<body><div id=\"sponsor-box\"><div>Buy</div></div>"
                + "<p class=\"story\">Lakers win</p>"
                + "<div class=\"top ad-banner\"><img src=\"x.png\"></div>"
                + "<img src=\"https://tracker.example.net/p.gif\">"
                + "<a href=\"https://static.ads.example.com/logo.png\">Logo</a></body>";
        assertEquals("<head></head><body><p class=\"story\">Lakers win</p>"
                        + "<a href=\"https://static.ads.example.com/logo.png\">Logo</a></body>",
                AdblockUtils.getInstance().removeAd(page));
    }
}
