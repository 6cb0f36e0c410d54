/*
 * Callbacks for one detection run: init success or failure, completion with the images and face
 * token, failures, events with their raw data, and onAuth's flag.
 */
package com.pingan.pabrlib.listener;

import java.util.Map;

/**
 * 引擎回调，FaceDetection转给FaceDetectListener
 */
public interface DetectionListener {
    void onInitSuccess(String successCode, String successMsg);

    void onInitFailed(String errorCode, String errorMsg);

    /**
     * base64/base64Back 为正反面图片，不全时均为null
     */
    void onComplete(String base64, String base64Back, int needBackImage, String faceToken);

    void onFailed(String errorCode, String errorMsg);

    void onEvent(String msg, String code, Map<String, Object> rawData);

    void onAuth(boolean isAuth);
}
