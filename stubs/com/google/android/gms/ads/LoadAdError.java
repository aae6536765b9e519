// Stand-in for Google Mobile Ads (not served): the error every ad load ends with, as no ad is ever
// available.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
