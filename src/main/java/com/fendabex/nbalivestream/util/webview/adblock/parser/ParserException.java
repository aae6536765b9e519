package com.fendabex.nbalivestream.util.webview.adblock.parser;

/**
 * Thrown by Parser for a line that is no rule of a form it knows.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
