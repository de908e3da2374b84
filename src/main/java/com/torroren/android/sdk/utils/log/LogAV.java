/*
 * Thin wrapper over android.util.Log that writes every level under the single tag AV.
 */
package com.torroren.android.sdk.utils.log;

import android.util.Log;

/**
 * The app's log: every message goes to Android's log under one tag.
 */
public final class LogAV {

    private static final String TAG = "AV";

    private LogAV() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so a null message is still
        // logged.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
