/*
 * Thin wrappers over android.util.Log. Error and debug messages are always logged, while
 * exceptions are logged only when isDebug is true, and here it returns false.
 */
package com.unionpay.emopsdk.emop.util;

import android.util.Log;

public class LogUtil {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logException(String tag, Exception e) {
        if(isDebug()) {
            Log.e(tag, "", e);
        }
    }
    
    public static boolean isDebug() {
        return false;
    }
}
