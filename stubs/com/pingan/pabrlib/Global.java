/*
 * Stand-in for the face detection engine's global settings (the engine is not shipped): keeps what
 * init is given, so the engine stand-in can tell whether the SDK was initialised.
 */
package com.pingan.pabrlib;

public class Global {
    public static String appId, appKey, systemId, deviceId, certificates, env;
    public static boolean showHintDialog, enableLog, logVisual, showGlareVideo;
    private static boolean initialized;

    public static synchronized void init(String appId, String appKey, String systemId, String deviceId, String certificates,
                                         boolean showHintDialog, String env, boolean enableLog, boolean logVisual, boolean showGlareVideo) {
        Global.appId = appId;
        Global.appKey = appKey;
        Global.systemId = systemId;
        Global.deviceId = deviceId;
        Global.certificates = certificates;
        Global.showHintDialog = showHintDialog;
        Global.env = env;
        Global.enableLog = enableLog;
        Global.logVisual = logVisual;
        Global.showGlareVideo = showGlareVideo;
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
