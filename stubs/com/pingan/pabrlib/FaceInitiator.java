/*
 * Stand-in for the face detection engine's entry (the engine is not shipped). It keeps the
 * listener and the start parameters the SDK hands it and answers init on the main thread from
 * Global's state. With no engine to capture a face, a started session stays open until release.
 */
package com.pingan.pabrlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pingan.pabrlib.listener.DetectionListener;

import org.json.JSONObject;

public class FaceInitiator {
    private static final FaceInitiator INSTANCE = new FaceInitiator();
    private DetectionListener listener;
    private JSONObject options = new JSONObject();

    public static FaceInitiator getInstance() {
        return INSTANCE;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public DetectionListener getDetectionListener() {
        return listener;
    }

    public void start(Activity activity, String faceParam) {
        final DetectionListener l = listener;
        JSONObject parsed = null;
        try {
            parsed = new JSONObject(faceParam);
        } catch (Exception e) {
            // answered below as an invalid parameter
        }
        final boolean valid = parsed != null;
        if (valid) {
            options = parsed;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (!valid) {
                    l.onInitFailed("-10001", "invalid face param");
                } else if (!Global.isInitialized()) {
                    l.onInitFailed("-10002", "SDK not initialized");
                } else {
                    l.onInitSuccess("0", "init success");
                }
            }
        });
    }

    public String getLanguage() {
        return options.optString("language", null);
    }

    public boolean isLandscape() {
        return "landscape".equals(options.optString("focusOrientation"));
    }

    public boolean isSuitableAging() {
        return options.optString("userAgent").contains("appstyle/ln");
    }

    public void release() {
        listener = null;
        options = new JSONObject();
    }
}
