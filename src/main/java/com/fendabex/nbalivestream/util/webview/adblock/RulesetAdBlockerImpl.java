/*
 * Decides whether a URL is blocked and strips ad elements from HTML, using one Ruleset built from
 * the asset rules and the server's ad URL rules. getRuleset builds a new Ruleset whenever the
 * application returns a different list object, compared by identity, and reuses the asset rules
 * loaded once. The volatile field allows reads without the lock, and the synchronized block lets
 * one thread rebuild at a time. removeAd finds start tags with regular expressions rather than
 * parsing the document; isAd on a tag's attributes decides whether it, and for most elements its
 * content up to the matching end tag, is dropped.
 */
package com.fendabex.nbalivestream.util.webview.adblock;

import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.util.webview.adblock.loader.InternetLoader;
import com.fendabex.nbalivestream.util.webview.adblock.model.Rule;
import com.fendabex.nbalivestream.util.webview.adblock.model.RuleType;
import com.fendabex.nbalivestream.util.webview.adblock.parser.Parser;
import com.fendabex.nbalivestream.util.webview.adblock.parser.ParserException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Blocks requests and removes page elements by the rules of the asset "hosts" and the ad URL
 * rules the server sent (ZZApplication.getAdUrlRules()). The rules are loaded on first use and
 * the server part again whenever the application holds another list. Safe to call from several
 * threads.
 */
public class RulesetAdBlockerImpl {

    private static final RulesetAdBlockerImpl INSTANCE = new RulesetAdBlockerImpl();

    /**
     * Group 1 is the tag name, group 2 the rest up to the first '>', so a '>' inside a quoted
     * value ends the tag early.
     */
    private static final Pattern START_TAG = Pattern.compile("<([a-zA-Z][a-zA-Z0-9-]*)([^>]*)>");
    /**
     * The value is in group 2 (double-quoted), 3 (single-quoted) or 4 (unquoted), e.g. class='ad
     * big' gives group 3 "ad big". Attributes without a value do not match.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([^\\s=/>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    /**
     * Lower-case only; it is applied to URLs that are already lower-cased.
     */
    private static final Pattern SCHEME = Pattern.compile("[a-z][a-z0-9+.-]*://");
    /**
     * These have no end tag, so dropping one removes only its start tag.
     */
    private static final Set<String> VOID_ELEMENTS = new HashSet<>(Arrays.asList("area", "base", "br", "col",
            "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));
    /**
     * Content of these is copied without scanning, so a "<div" inside a script is not taken for a
     * tag.
     */
    private static final Set<String> RAW_TEXT_ELEMENTS = new HashSet<>(Arrays.asList("script", "style",
            "textarea", "title"));

    /**
     * Guarded by this object's lock; loaded once and reused by each rebuild.
     */
    private List<Rule> assetRules;
    /**
     * Volatile, so a Ruleset built under the lock is seen fully by threads that read it without
     * the lock.
     */
    private volatile Ruleset ruleset;

    private RulesetAdBlockerImpl() {
    }

    public static RulesetAdBlockerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the rules now, so the first request does not wait for them.
     */
    public void preLoad() {
        getRuleset();
    }

    public boolean isMatchesBlacklist(String url) {
        return getRuleset().isBlocked(url);
    }

    /**
     * Returns the html without the elements that an element rule names by id or class, or whose
     * src or href is a blocked URL. An element goes with its content up to its matching end tag.
     */
    public String removeAd(String html) {
        // Read once, so the whole page uses one set of rules even if the server list changes
        // meanwhile.
        Ruleset current = getRuleset();
        StringBuilder result = new StringBuilder(html.length());
        Matcher tag = START_TAG.matcher(html);
        int position = 0;
        while (tag.find(position)) {
            String name = tag.group(1).toLowerCase(Locale.ROOT);
            String attributes = tag.group(2);
            int end = tag.end();
            if (current.isAd(attributes)) {
                // Text before the ad's tag is kept; the tag itself is not appended.
                result.append(html, position, tag.start());
                // A self-closing tag such as "<div id=ad/>" has attributes ending in "/", so there
                // is no content to skip.
                if (!VOID_ELEMENTS.contains(name) && !attributes.endsWith("/")) {
                    end = endOfElement(html, name, end);
                }
            } else {
                if (RAW_TEXT_ELEMENTS.contains(name)) {
                    // A kept script or style is copied whole up to its end tag, e.g.
                    // "<script>if(a<b)x()</script>".
                    end = endOfElement(html, name, end);
                }
                result.append(html, position, end);
            }
            // Example: "<p>x<div id="ad"><div>y</div></div>z" with hiddenIds {"ad"} keeps "<p>"
            // and "x", skips up to the second "</div>", then keeps "z", giving "<p>xz".
            position = end;
        }
        result.append(html, position, html.length());
        return result.toString();
    }

    /**
     * Index after the end tag that closes the element opened before from, or from itself when
     * there is none. Text elements end at their first end tag.
     */
    private static int endOfElement(String html, String name, int from) {
        // The lookahead keeps "<div" from matching "<divx"; group 1 is "/" for an end tag and
        // empty for a start tag.
        Matcher tag = Pattern.compile("<(/?)" + name + "(?=[\\s/>])[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        tag.region(from, html.length());
        boolean rawText = RAW_TEXT_ELEMENTS.contains(name);
        // Counts the open elements of this name, starting with the one already opened.
        int depth = 1;
        while (tag.find()) {
            if (tag.group(1).isEmpty()) {
                if (!rawText) {
                    depth++;
                }
            } else if (rawText || --depth == 0) {
                return tag.end();
            }
        }
        // With no closing tag, scanning goes on right after the start tag.
        return from;
    }

    private Ruleset getRuleset() {
        // Compared by reference, not content, so a new list with equal rules still triggers a
        // rebuild.
        List<String> adUrlRules = ZZApplication.getInstance().getAdUrlRules();
        Ruleset current = ruleset;
        // Fast path without locking while the list is unchanged.
        if (current != null && current.adUrlRules == adUrlRules) {
            return current;
        }
        synchronized (this) {
            // Checked again under the lock, as another thread may have rebuilt while this one
            // waited.
            if (ruleset == null || ruleset.adUrlRules != adUrlRules) {
                if (assetRules == null) {
                    assetRules = new InternetLoader(null).loadFromAssets();
                }
                ruleset = new Ruleset(assetRules, adUrlRules);
            }
            return ruleset;
        }
    }

    /**
     * The rules sorted for lookup. Not changed after construction.
     */
    private static final class Ruleset {

        /**
         * Kept only so getRuleset can tell by identity whether this Ruleset is current.
         */
        final List<String> adUrlRules;
        /**
         * Domain sets match a host and each parent of it; keyword lists match by substring.
         */
        final Set<String> blockedDomains = new HashSet<>();
        final Set<String> allowedDomains = new HashSet<>();
        final List<String> blockedKeywords = new ArrayList<>();
        final List<String> allowedKeywords = new ArrayList<>();
        final Set<String> hiddenIds = new HashSet<>();
        final Set<String> hiddenClasses = new HashSet<>();

        Ruleset(List<Rule> assetRules, List<String> adUrlRules) {
            this.adUrlRules = adUrlRules;
            for (Rule rule : assetRules) {
                add(rule);
            }
            Parser parser = new Parser();
            for (String line : adUrlRules) {
                try {
                    add(parser.parse(line));
                } catch (ParserException pe) {
                    // A rule the parser does not know is left out.
                }
            }
        }

        private void add(Rule rule) {
            // Empty rules have a null kind, and a switch on a null enum throws
            // NullPointerException.
            if (rule.getType() == RuleType.empty) {
                return;
            }
            boolean exception = rule.getType() == RuleType.exception;
            switch (rule.getKind()) {
                case domain:
                    (exception ? allowedDomains : blockedDomains).add(rule.getValue());
                    break;
                case keyword:
                    (exception ? allowedKeywords : blockedKeywords).add(rule.getValue());
                    break;
                case elementId:
                    hiddenIds.add(rule.getValue());
                    break;
                case elementClass:
                    hiddenClasses.add(rule.getValue());
                    break;
            }
        }

        boolean isBlocked(String url) {
            String lowerUrl = url.toLowerCase(Locale.ROOT);
            String host = hostOf(lowerUrl);
            return matches(blockedDomains, blockedKeywords, host, lowerUrl)
                    && !matches(allowedDomains, allowedKeywords, host, lowerUrl);
        }

        boolean isAd(String attributes) {
            Matcher attribute = ATTRIBUTE.matcher(attributes);
            while (attribute.find()) {
                // Names are compared lower-cased, but id and class values are compared
                // case-sensitively.
                String name = attribute.group(1).toLowerCase(Locale.ROOT);
                String value = attribute.group(2) != null ? attribute.group(2)
                        : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                if (name.equals("id") && hiddenIds.contains(value)) {
                    return true;
                }
                if (name.equals("class")) {
                    // trim keeps a leading space from giving an empty first token: " a  ad " gives
                    // ["a", "ad"].
                    for (String className : value.trim().split("\\s+")) {
                        if (hiddenClasses.contains(className)) {
                            return true;
                        }
                    }
                }
                // "&amp;" is decoded so keywords match the URL as the browser would request it. A
                // relative src like "/ads/x.js" has no host, so only keywords apply.
                if ((name.equals("src") || name.equals("href")) && isBlocked(value.replace("&amp;", "&"))) {
                    return true;
                }
            }
            return false;
        }

        private static boolean matches(Set<String> domains, List<String> keywords, String host, String url) {
            if (host != null) {
                String candidate = host;
                while (true) {
                    // For host "a.b.ads.com" this tries "a.b.ads.com", "b.ads.com", "ads.com",
                    // then "com".
                    if (domains.contains(candidate)) {
                        return true;
                    }
                    int dot = candidate.indexOf('.');
                    if (dot < 0) {
                        break;
                    }
                    candidate = candidate.substring(dot + 1);
                }
            }
            for (String keyword : keywords) {
                // Parser stores keywords lower-cased, and the url passed in is lower-cased too.
                if (url.contains(keyword)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The host of an absolute or scheme-relative URL ("//host/path"), else null.
         */
        private static String hostOf(String url) {
            int start;
            Matcher scheme = SCHEME.matcher(url);
            if (scheme.lookingAt()) {
                start = scheme.end();
            } else if (url.startsWith("//")) {
                start = 2;
            } else {
                return null;
            }
            int end = start;
            // The authority ends at the first '/', '?' or '#'.
            while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
                end++;
            }
            String authority = url.substring(start, end);
            authority = authority.substring(authority.lastIndexOf('@') + 1);
            int colon = authority.indexOf(':');
            return colon >= 0 ? authority.substring(0, colon) : authority;
        }
    }
}
