/*
 * Stand-in for the app packer's helper that unpacks the live library (its native part is not
 * shipped): keeps the application context and returns.
 */
package com.dalrotia.live;

import android.app.Application;
import android.content.Context;

public class Helper {
    public static Context CTX;

    public static void install(Application app) {
        CTX = app;
    }
}
