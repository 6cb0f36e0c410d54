package com.pingan.pabrlib.event;

/**
 * 结束整个人脸识别过程的事件，经EventBus发给SDK的页面
 */
public class FinishFaceDetectEvent {
}
