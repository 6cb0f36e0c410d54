/*
 * Keeps the host's Application in a static field for SDK code to fetch; getContext returns null
 * until init has run.
 */
package com.pingan.pabrlib;

import android.app.Application;
import android.content.Context;

/**
 * 保存接入方的Application，供SDK内取资源
 */
public class FaceDetectionApplication {
    private static Context context;

    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }
}
