package com.dalderen.shortsight.disciplinetool.util;

import android.util.Log;

/**
 * Passes tag and message straight to Android Log at error or warning level.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
