/*
 * Performs the face SDK's one-time native setup and holds the global configuration step. The first
 * getInstance call runs, in order, Helper.install, FaceLiveDetection.install and
 * FaceDetectionApplication.init with that call's Application. isUsed becomes true only if none of
 * those calls throws. FaceDetection calls initialize to pass its config to Global. release and the
 * static isIsUsed check both depend on that flag, so a failed setup makes both of them do nothing.
 */
package com.pingan.pabrlib;

import android.app.Application;
import android.util.Log;

import com.dalrotia.pabr.Helper;

public class DetectionInitiator {

    private static final String TAG = DetectionInitiator.class.getName();

    private static volatile DetectionInitiator detectionInitiator;
    /**
     * Static and not volatile. It is set only at the end of a constructor that ran without an
     * exception, and nothing resets it.
     */
    private static boolean isUsed = false;

    private DetectionInitiator(Application context) {
        Log.w(TAG, "梆梆开始解固");
        try {
            Helper.install(context);
            FaceLiveDetection.install(context);
            Log.w(TAG, "梆梆解固了");
            FaceDetectionApplication.init(context);
            isUsed = true;
        } catch (Exception e) {
            Log.e(TAG, "梆梆解固异常： " + e.getMessage());
        }

    }

    /**
     * Only the first caller's Application is used. Later calls ignore their argument and return
     * the existing instance.
     */
    public static DetectionInitiator getInstance(Application context) {
        if (detectionInitiator == null) {
            synchronized (DetectionInitiator.class) {
                if (detectionInitiator == null)
                    detectionInitiator = new DetectionInitiator(context);
            }
        }
        return detectionInitiator;
    }

    /**
     * 初始化配置
     *
     * @param config 配置参数
     */
    public void initialize(FaceDetectionConfig config) {
        Log.w(TAG, "initialize");
        // This runs whether or not setup succeeded, copying each config field into Global in a
        // fixed argument order.
        Global.init(config.appId, config.appKey, config.systemId, config.deviceId, config.certificates, config.showHintDialog, config.env, config.enableLog, config.logVisual, config.showGlareVideo);
        Log.w(TAG, "initialized");
    }

    public static boolean isIsUsed() {
        return isUsed;
    }

    /**
     * 释放全局资源
     */
    public void release() {
        if (isUsed) {
            FaceInitiator.getInstance().release();
        }
    }

}
