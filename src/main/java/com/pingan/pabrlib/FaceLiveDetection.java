/*
 * Loads the face_detect native library and calls Helper.install once per process. If loadLibrary
 * throws, the static flag stays false, so a later call tries again.
 */
package com.pingan.pabrlib;

import android.app.Application;
import android.util.Log;

import com.dalrotia.live.Helper;

public class FaceLiveDetection {
    private static boolean liveIsInitialized = false;

    public static void install(Application application) {
        if (!liveIsInitialized) {
            System.loadLibrary("face_detect");
            Helper.install(application);
            Log.w("facesdk", "科技活体解壳成功!");
        }
        liveIsInitialized = true;
    }

}
