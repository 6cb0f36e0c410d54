package com.pingan.pabrlib;

/**
 * 人脸识别控制参数
 */
public class FaceDetectionParam {

    /**
     * 用户id
     */
    public String userId;

    /**
     * 用户姓名
     */
    public String userName;

    /**
     * 用户类别
     */
    public String userType;

    /**
     * 业务场景
     */
    public String businessName;

    /**
     * 渠道标识
     */
    @Deprecated
    public String channel;

    /**
     * 场景码
     * Bank	金融/保险
     * Medical	医疗服务
     * Government	政务服务
     * Edu	教育服务
     */
    public String sceneCode;

    /**
     * 业务agent ，业务方可以自定义
     */
    public String userAgent;

    /**
     * 语言
     */
    public String language;

    /**
     * 捕获超时次数,默认Integer.MAX_VALUE
     */
    public int catchTimeOutNum = Integer.MAX_VALUE;


    /**
     * 页面方向 SDK_CONFIG,portrait,landscape
     */
    public String focusOrientation;

    /**
     * 授权协议地址
     */
    @Deprecated
    public String authAgreementUrl;

    /**
     * 是否采集反面照片
     */
    public boolean needBackImage;

    /**
     * 是否需要返回人脸图片
     */
    public String needReturnFaceImage;

    /**
     * 调试参数，请传空
     */
    public String env = "";

    /**
     * 是否展示引导页
     */
    public String showGuidePage;

    /**
     * Gson serializes these public fields by name in FaceDetection.start, so renaming a field
     * changes the JSON key sent.
     */
    public String deviceFingerData;
}
