/*
 * Lists the triggers for an IP evaluation run, each with a display label in reasonName.
 * IPScoreService.evaluate handles only DataServiceChange differently from the rest.
 */
package com.pingan.httpdns.core.score

enum class EvaluateReason(val reasonName: String) {

    /**
     * 客户端调用
     */
    ClientLaunch("客户端调用"),

    /**
     * 定时评测
     */
    Timer("定时"),
    /**
     * 监测到重复请求失败
     */
    MonitorRepeatRequestFailed("监测到多次请求失败"),

    /**
     * 网络类型发变化
     */
    NetworkTypeChange("网络类型更改"),
    /**
     * 网络质量类型变化
     */
    NetworkQualityTypeChange("网络质量类型变化"),

    /**
     * 数据服务数据更新了
     */
    DataServiceChange("数据服务更新"),

}
