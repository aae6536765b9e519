// Stand-in for Google Mobile Ads (not served): an empty banner view; loadAd answers, on the main
// thread, that no ad is available.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    // Code 3: the request was fine but there is no ad to serve.
                    adListener.onAdFailedToLoad(new LoadAdError(3,
                            "No ad available: ads are not served in this build.", "com.google.android.gms.ads"));
                }
            }
        });
    }
}
