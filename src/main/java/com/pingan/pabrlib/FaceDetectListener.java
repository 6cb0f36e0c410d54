package com.pingan.pabrlib;

import java.util.Map;

/**
 * 人脸识别结果回调，由接入方实现
 */
public interface FaceDetectListener {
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
