/*
 * Singleton that forwards events and failures to whatever DetectionListener FaceInitiator holds at
 * the moment of the call; with none set, the call is dropped.
 */
package com.pingan.pabrlib.helper;

import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.listener.DetectionListener;

import java.util.HashMap;

/**
 * 把SDK页面里的埋点事件和失败交给本次识别的回调
 */
public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(String code, String msg) {
        DetectionListener listener = FaceInitiator.getInstance().getDetectionListener();
        if (listener != null) {
            // The order swaps here: the listener gets msg before code, plus a new empty map as raw
            // data.
            listener.onEvent(msg, code, new HashMap<String, Object>());
        }
    }

    public void onFailed(String errorCode, String errorMsg) {
        DetectionListener listener = FaceInitiator.getInstance().getDetectionListener();
        if (listener != null) {
            listener.onFailed(errorCode, errorMsg);
        }
    }
}
