/*
 * Sends debug and error messages to the Android log under one fixed tag, so all app messages can
 * be filtered together.
 */
package com.fendabex.nbalivestream.util;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class LogUtils {

    private static final String TAG = "nbalivestream";

    public static void t(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
