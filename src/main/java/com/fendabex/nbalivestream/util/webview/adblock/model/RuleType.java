/*
 * Defines three rule categories: exception, exclusion and empty.
 */
package com.fendabex.nbalivestream.util.webview.adblock.model;

@SuppressWarnings("SpellCheckingInspection")
public enum RuleType {

    exception,
    exclusion,
    empty;
}
