package com.fendabex.nbalivestream.util.log;

import android.util.Log;

/**
 * Error log with a tag.
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
