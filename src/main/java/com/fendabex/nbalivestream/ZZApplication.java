/*
 * Holds process-wide state for the app: static update, sharing and ad-display fields that any code
 * can read or assign, plus the single instance returned by getInstance once onCreate has run.
 * Startup records the instance, uses reflection to mark the platform's hidden API warning as
 * already shown, starts Mobile Ads and loads a bundled asset into memory. getKey later copies 32
 * bytes out of that buffer, retrying the load if the first attempt failed. Activities register
 * themselves in mActivityList so that finishAll or systemQuit can finish them together.
 */
package com.fendabex.nbalivestream;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import com.fendabex.nbalivestream.util.ad.AppOpenManager;
import com.fendabex.nbalivestream.util.fileManage;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ZZApplication extends Application {

    public static int cur_versionCode = 0;

    public static boolean isOnline = false;

    /**
     * The update fields are plain unsynchronized statics that start at no-update values (false, 0
     * and empty strings) until something assigns them.
     */
    public static boolean update_forceUpdate = false;
    public static int update_versionCode = 0;
    public static String update_versionName = "";
    public static String update_downloadUrl = "";
    public static String shareUrl = "";
    public static String shareWords = "";

    public static boolean showOurBanner = false;
    public static boolean showOurFullscreen = false;

    public static boolean showThirdBanner = false;
    public static boolean showThirdFullscreen = false;
    public static boolean showThirdOpenscreen = false;

    public static boolean openHighlights = true;
    public static boolean openReplays = true;

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static ZZApplication instance;

    /**
     * Filled only through addActivity, which does not check for duplicates; the list is not
     * synchronized and is expected to be used from the main thread.
     */
    public List<Activity> mActivityList = new LinkedList();

    public static AppOpenManager appOpenManager;

    /**
     * setAdUrlRules stores the caller's list reference rather than a copy, so later changes to
     * that list show through getAdUrlRules.
     */
    public List<String> adUrlRules = new ArrayList<>();

    /**
     * Whole contents of the bundled asset; stays null until initBuff succeeds.
     */
    private byte[] buff = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code running during the rest of startup can already reach the
        // application through getInstance.
        instance = this;
        closeAndroidPDialog();

        // The completion listener ignores the status, so nothing in startup waits for ad
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // If loading fails here, buff stays null and getKey tries again on its first call.
        initBuff();
    }

    /**
     * Suppresses the hidden API warning dialog shown on Android P.
     */
    private void closeAndroidPDialog() {
        // This block only looks up the constructor and makes it accessible; any exception is
        // printed and startup continues.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(new Class[]{String.class});
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets mHiddenApiWarningShown on the current ActivityThread to true; any failure, such as
        // the field being absent on a platform version, is ignored silently.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field declaredField = cls.getDeclaredField("mHiddenApiWarningShown");
            declaredField.setAccessible(true);
            declaredField.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    public static ZZApplication getInstance() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void addActivity(Activity activity) {
        try {
            mActivityList.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips activities that are already finishing, then clears the list so the same activities are
     * not finished twice; the list remains usable afterwards.
     */
    public void finishAll() {
        for (Activity activity : mActivityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
    }

    /**
     * Unlike finishAll, this drops the list reference and ends the process, so no code after
     * System.exit runs.
     */
    public void systemQuit() {
        for (Activity activity : mActivityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
        mActivityList = null;
        System.exit(0);
    }

    public void setAdUrlRules(List<String> list) {
        this.adUrlRules = list;
    }

    public List<String> getAdUrlRules() {
        return this.adUrlRules;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext because it runs before onCreate, so classes in secondary
        // dex files can be loaded by the time onCreate executes.
        MultiDex.install(this);
    }

    /**
     * Converts dp to px.
     */
    public int calculateDpToPx(int dp) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 16dp at density 2.75
        // gives 44.0 + 0.5 = 44.5, which becomes 44.
        return (int) (dp * dm.density + 0.5f);
    }

    private void initBuff(){
        try{
            // Exceptions are printed and leave buff null.
            buff = fileManage.readFileFromAssets(getBaseContext(), null, "bozi_app.png");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 32 bytes of the bundled asset starting at offset_key + 2290.
     */
    public byte[] getKey(int offset_key) {
        // Lazy retry covers a failed load during onCreate.
        if (buff == null){
            initBuff();
        }
        if(buff != null){
            byte[] out = new byte[32];
            // Requires offset_key + 2290 to be non-negative and at least 32 bytes before the end
            // of buff, otherwise arraycopy throws an uncaught IndexOutOfBoundsException; for
            // example, offset_key 10 copies bytes 2300 through 2331.
            System.arraycopy(buff, offset_key + 2290, out, 0, 32);
            return out;
        }else{
            return null;
        }
    }

}
