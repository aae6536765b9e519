package com.fendabex.nbalivestream.util.ad;

/**
 * The app-open ad (config flag showThirdOpenscreen). ZZApplication only holds a reference; no code
 * shows an app-open ad.
 */
public class AppOpenManager {
}
