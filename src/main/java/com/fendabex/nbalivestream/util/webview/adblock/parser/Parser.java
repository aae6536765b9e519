package com.fendabex.nbalivestream.util.webview.adblock.parser;

import com.fendabex.nbalivestream.util.webview.adblock.model.Rule;
import com.fendabex.nbalivestream.util.webview.adblock.model.RuleType;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one line of a hosts-file or AdBlock-Plus-like rule list:
 * <ul>
 * <li>"0.0.0.0 host" or "127.0.0.1 host", a plain host name, "||host^": blocks the host and its
 * subdomains;</li>
 * <li>any other text of URL characters, e.g. "/adframe/": blocks URLs that contain it;</li>
 * <li>"@@" before a host or text rule: an exception to the blocking rules;</li>
 * <li>"##.class" or "###id": removes the page elements of that class or id;</li>
 * <li>"! comment", "# comment" and blank lines: an empty rule.</li>
 * </ul>
 * A bare name with a dot and only host-name characters counts as a host, not as text.
 */
public class Parser {

    private static final Pattern DOMAIN = Pattern.compile("[a-z0-9_-]+(\\.[a-z0-9_-]+)+");
    private static final Pattern KEYWORD = Pattern.compile("[a-z0-9._~:/?=&%+,;@!'()-]+");
    private static final Pattern ELEMENT = Pattern.compile("([#.])([A-Za-z0-9_-]+)");

    public Rule parse(String line) throws ParserException {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("!") || (text.startsWith("#") && !text.startsWith("##"))) {
            return new Rule(RuleType.empty, null, null);
        }
        if (text.startsWith("##")) {
            Matcher element = ELEMENT.matcher(text.substring(2));
            if (!element.matches()) {
                throw new ParserException("Unsupported element selector: " + line);
            }
            Rule.Kind kind = element.group(1).equals("#") ? Rule.Kind.elementId : Rule.Kind.elementClass;
            return new Rule(RuleType.exclusion, kind, element.group(2));
        }
        String[] fields = text.split("\\s+");
        if (fields.length == 2 && (fields[0].equals("0.0.0.0") || fields[0].equals("127.0.0.1"))) {
            return new Rule(RuleType.exclusion, Rule.Kind.domain, domain(fields[1], line));
        }
        if (fields.length > 1) {
            throw new ParserException("Unsupported rule: " + line);
        }
        if (text.startsWith("@@")) {
            return urlRule(RuleType.exception, text.substring(2), line);
        }
        return urlRule(RuleType.exclusion, text, line);
    }

    private Rule urlRule(RuleType type, String pattern, String line) throws ParserException {
        String lowerPattern = pattern.toLowerCase(Locale.ROOT);
        if (lowerPattern.startsWith("||")) {
            int end = lowerPattern.endsWith("^") ? lowerPattern.length() - 1 : lowerPattern.length();
            return new Rule(type, Rule.Kind.domain, domain(lowerPattern.substring(2, end), line));
        }
        if (DOMAIN.matcher(lowerPattern).matches()) {
            return new Rule(type, Rule.Kind.domain, lowerPattern);
        }
        if (KEYWORD.matcher(lowerPattern).matches()) {
            return new Rule(type, Rule.Kind.keyword, lowerPattern);
        }
        throw new ParserException("Unsupported rule: " + line);
    }

    private String domain(String host, String line) throws ParserException {
        String lowerHost = host.toLowerCase(Locale.ROOT);
        if (!DOMAIN.matcher(lowerHost).matches()) {
            throw new ParserException("Not a host name: " + line);
        }
        return lowerHost;
    }
}
