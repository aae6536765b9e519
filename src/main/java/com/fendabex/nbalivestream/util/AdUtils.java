/*
 * Holds ad unit ID strings as public constants for three ad formats (banner, interstitial and
 * app-open), plus a parallel set of IDs under the _fortest names for testing.
 */
package com.fendabex.nbalivestream.util;

public class AdUtils {
    public static final String Banner_AdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static final String Interstitial_AdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String Open_AdUnitId = "YOUR_APP_OPEN_AD_UNIT_ID";

    //测试
    public static final String Banner_AdUnitId_fortest = "ca-app-pub-3940256099942544/6300978111";
    public static final String Interstitial_AdUnitId_fortest = "ca-app-pub-3940256099942544/1033173712";
    public static final String Open_AdUnitId_fortest = "ca-app-pub-3940256099942544/3419835294";
}
