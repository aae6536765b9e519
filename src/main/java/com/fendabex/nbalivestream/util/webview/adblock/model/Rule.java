package com.fendabex.nbalivestream.util.webview.adblock.model;

/**
 * One filter rule. An exclusion rule blocks the requests it matches or hides the elements it
 * names; an exception rule lets matching requests through even when an exclusion rule matches
 * them; an empty rule (comment or blank line) does nothing, and has no kind or value.
 */
public class Rule {

    /**
     * What the value of a rule is matched against.
     */
    public enum Kind {
        /**
         * A host name: matches the host itself and all its subdomains.
         */
        domain,
        /**
         * A lower-case piece of text: matches any URL that contains it.
         */
        keyword,
        /**
         * The id of the page elements to remove.
         */
        elementId,
        /**
         * One class of the page elements to remove.
         */
        elementClass
    }

    private final RuleType type;
    private final Kind kind;
    private final String value;

    public Rule(RuleType type, Kind kind, String value) {
        this.type = type;
        this.kind = kind;
        this.value = value;
    }

    public RuleType getType() {
        return type;
    }

    public Kind getKind() {
        return kind;
    }

    public String getValue() {
        return value;
    }
}
