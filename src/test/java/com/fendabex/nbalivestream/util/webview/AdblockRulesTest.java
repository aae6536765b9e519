/*
 * Checks the ad-blocking rules under Robolectric by two routes. The first test loads the rules
 * from the bundled assets, flattens each one to a "type kind value" string and compares the whole
 * list in order. It also expects the parser to throw ParserException on a hosts-style line with a
 * third field. The second test checks the blocker singleton's verdicts on URLs: a subdomain, a
 * lookalike host, a keyword in a query string, and an exception rule inside a blocked domain.
 */
package com.fendabex.nbalivestream.util.webview;

import com.fendabex.nbalivestream.util.webview.adblock.RulesetAdBlockerImpl;
import com.fendabex.nbalivestream.util.webview.adblock.loader.InternetLoader;
import com.fendabex.nbalivestream.util.webview.adblock.model.Rule;
import com.fendabex.nbalivestream.util.webview.adblock.parser.Parser;
import com.fendabex.nbalivestream.util.webview.adblock.parser.ParserException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AdblockRulesTest {

    @Test
    public void parserReadsEachFormOfTheHostsAssetAndRejectsABadLine() {
        List<String> rules = new ArrayList<>();
        for (Rule rule : new InternetLoader(null).loadFromAssets()) {
            // Joining the three fields lets one list comparison check every rule's order and
            // fields. A rule with no kind or value concatenates as "null", which is what the two
            // expected "empty null null" entries rely on.
            rules.add(rule.getType() + " " + rule.getKind() + " " + rule.getValue());
        }
        assertEquals(Arrays.asList(
                "empty null null",
                "empty null null",
                "exclusion domain ads.example.com",
                "exclusion domain tracker.example.net",
                "exclusion domain popunder.example.org",
                "exclusion domain banner-cdn.example.com",
                "exclusion domain pixel.example.net",
                "exclusion keyword /adframe/",
                "exclusion keyword ?adunit=",
                "exception domain static.ads.example.com",
                "exclusion elementClass ad-banner",
                "exclusion elementId sponsor-box"), rules);
        // The fail() call marks the test failed if parse returns normally, so the test passes only
        // when the extra trailing field throws.
        try {
            new Parser().parse("0.0.0.0 ads.example.com extra");
            fail();
        } catch (ParserException expected) {
        }
    }

    @Test
    public void domainRulesCoverSubdomainsKeywordsMatchAnywhereAndExceptionsWin() {
        RulesetAdBlockerImpl blocker = RulesetAdBlockerImpl.getInstance();
        // This URL is expected to match only because ads.example.com covers its subdomains, such
        // as img.ads.example.com.
        assertTrue(blocker.isMatchesBlacklist("https://img.ads.example.com/a.png"));
        // myads.example.com ends with the same text as a blocked domain but is not a subdomain of
        // it, so plain suffix matching would wrongly block it.
        assertFalse(blocker.isMatchesBlacklist("https://myads.example.com/a.png"));
        // The host here is not listed, so only the ?adunit= keyword in the query can make this URL
        // match.
        assertTrue(blocker.isMatchesBlacklist("https://news.example.com/page?adunit=top"));
        // This host sits under the blocked ads.example.com, so it passes only if the exception
        // rule takes priority.
        assertFalse(blocker.isMatchesBlacklist("https://static.ads.example.com/logo.png"));
    }
}
