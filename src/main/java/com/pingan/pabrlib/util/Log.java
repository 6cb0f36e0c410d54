/*
 * Error logging under one tag; a null message logs as the text "null".
 */
package com.pingan.pabrlib.util;

/**
 * SDK日志
 */
public class Log {
    private static final String TAG = "pabrlib";

    public static void e(Throwable e) {
        android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
