/*
 * Static registry from tablet model to camera location; synchronized methods guard the shared map,
 * and inserting a model again replaces its value.
 */
package com.pingan.pabrlib.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平板型号与其前置摄像头位置（PadCameraLoc）
 */
public class PadInfo {
    private static final Map<String, Integer> PADS = new LinkedHashMap<>();

    public static synchronized void insert(String model, Integer cameraLoc) {
        PADS.put(model, cameraLoc);
    }

    /**
     * 型号未登记时为null
     */
    public static synchronized Integer getCameraLoc(String model) {
        return PADS.get(model);
    }
}
