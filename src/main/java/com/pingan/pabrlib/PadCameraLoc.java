/*
 * Integer codes for where a tablet's front camera sits, from 0 for top middle to 3 for middle
 * right.
 */
package com.pingan.pabrlib;

/**
 * 平板情况下，收集的前置摄像头的位置
 */

public class PadCameraLoc {
    /**
     * 平板摄像头位置
     */
    public static final int LOC_TOP_MID = 0; // 顶部中间位置的摄像头
    public static final int LOC_TOP_LEFT = 1; // 顶部左边位置的摄像头
    public static final int LOC_TOP_RIGHT = 2; // 顶部右边位置的摄像头
    public static final int LOC_MID_RIGHT = 3; // 中间右边的位置的摄像头
}
