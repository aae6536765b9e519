// Stand-in for Google Mobile Ads (not served): callback of MobileAds.initialize; no ad is ever available.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
