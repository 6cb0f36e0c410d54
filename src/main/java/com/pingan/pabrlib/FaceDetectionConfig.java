/*
 * Plain public fields with no checks: each is null or false by default, except env, which starts
 * as the empty string.
 */
package com.pingan.pabrlib;

/**
 * 人脸识别SDK初始化配置，由DetectionInitiator.initialize交给引擎
 */
public class FaceDetectionConfig {
    public String appId;
    public String appKey;
    public String systemId;
    public String deviceId;
    /**
     * 证书（可为空）
     */
    public String certificates;
    public boolean showHintDialog;
    /**
     * 调试参数，请传空
     */
    public String env = "";
    public boolean enableLog;
    public boolean logVisual;
    public boolean showGlareVideo;
}
