// Stand-in for Google Mobile Ads (not served): the status MobileAds.initialize reports; it carries
// nothing, as no ad network is ever set up.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
