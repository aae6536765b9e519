package com.fendabex.nbalivestream.util.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fendabex.nbalivestream.ZZApplication;
import com.fendabex.nbalivestream.activity.SelfFullAdActivity;
import com.fendabex.nbalivestream.util.AdUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Interstitials (full-screen ads): whether one is due, and showing it.
 */
public class AdCommon {

    /**
     * Counters reset by MainTabNewActivity at start: interstitials shown, and chances for one.
     */
    private static final String SHOW_CNT = "bozi_all_interstitial_show_cnt";
    private static final String TOTAL_CNT = "bozi_all_interstitial_total_cnt";

    /**
     * Hears what came of an interstitial: 3 = shown, 0 = closed, NO_AD = none could be shown
     * (callers only log it: their own timeout goes on).
     */
    public static final int NO_AD = -1;

    public interface onAdClickListener {
        void AfterShowAd(int flag);
    }

    /**
     * Counts one chance for an interstitial and says whether one is due. The rule: with
     * showOurFullscreen or showThirdFullscreen on, at most one chance in three shows one. The 3rd
     * chance is due; once an ad has shown, the 6th; a due chance whose ad did not show leaves the
     * next chance due. flag (true for refreshes and replays, false for streams) counts alike.
     */
    public static boolean getRandomAd(boolean flag) {
        if (!ZZApplication.showOurFullscreen && !ZZApplication.showThirdFullscreen) {
            return false;
        }
        SharedPreferences preferences = counters(ZZApplication.getInstance());
        long total = preferences.getLong(TOTAL_CNT, 0L) + 1;
        preferences.edit().putLong(TOTAL_CNT, total).apply();
        return total >= 3 * (preferences.getLong(SHOW_CNT, 0L) + 1);
    }

    public static void loadInterstitialAd(Activity activity, boolean flag) {
        loadInterstitialAd(activity, flag, null);
    }

    /**
     * Shows our own full-screen ad (SelfFullAdActivity) when showOurFullscreen is on, otherwise a
     * third-party interstitial when showThirdFullscreen is on. The listener hears 3 when the ad
     * shows and 0 when it closes; with no ad to show it hears NO_AD alone.
     * flag is the one given to getRandomAd; it does not change what is shown.
     */
    public static void loadInterstitialAd(final Activity activity, boolean flag, final onAdClickListener listener) {
        if (ZZApplication.showOurFullscreen) {
            showOurFullscreen(activity, listener);
        } else if (ZZApplication.showThirdFullscreen) {
            loadThirdFullscreen(activity, listener);
        } else {
            report(listener, NO_AD);
        }
    }

    private static void showOurFullscreen(final Activity activity, final onAdClickListener listener) {
        final Application application = activity.getApplication();
        // The ad is closed when its screen goes away.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed instanceof SelfFullAdActivity) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    report(listener, 0);
                }
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityResumed(Activity resumed) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }
        });
        activity.startActivity(new Intent(activity, SelfFullAdActivity.class));
        countShown(activity);
        report(listener, 3);
    }

    private static void loadThirdFullscreen(final Activity activity, final onAdClickListener listener) {
        String adUnitId = ZZApplication.isOnline ? AdUtils.Interstitial_AdUnitId : AdUtils.Interstitial_AdUnitId_fortest;
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        countShown(activity);
                        report(listener, 3);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        report(listener, 0);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        report(listener, NO_AD);
                    }
                });
                interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                report(listener, NO_AD);
            }
        });
    }

    private static void countShown(Context context) {
        SharedPreferences preferences = counters(context);
        preferences.edit().putLong(SHOW_CNT, preferences.getLong(SHOW_CNT, 0L) + 1).apply();
    }

    /**
     * The settings file SharedPreferencesSettings keeps (it has no getter for long values).
     */
    private static SharedPreferences counters(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static void report(onAdClickListener listener, int flag) {
        if (listener != null) {
            listener.AfterShowAd(flag);
        }
    }
}
