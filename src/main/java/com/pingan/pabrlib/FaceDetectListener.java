package com.pingan.pabrlib;

import com.pingan.pabrlib.listener.DetectionListener;

/**
 * 人脸识别结果回调，由接入方实现；回调与引擎的DetectionListener相同
 */
public interface FaceDetectListener extends DetectionListener {
}
