/*
 * Creates a monitoring event for each OkHttp call and binds it in EventRecorder under the id
 * EventEmitter gives that call. Later lookups by the same id, such as MonitorSettings.setUrlHost,
 * use that id to find the event.
 */
package com.pingan.networkmonitor.core

import com.pingan.linden.EventRecorder
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent
import com.pingan.lindenreporter.utils.generateRandomId
import okhttp3.Call

/**
 * trace
 */
object TraceManager {

    /**
     * 创建一个事件
     */
    fun generateNetworkMonitorEvent(call: Call, extras: Map<String, String>) = runNoCrash {
        // 从 extras 中取出 pageActionId 和 bridgeId
        val pageActionId = extras["pageActionId"]
        val bridgeId = extras["bridgeId"]

        // A missing pageActionId is passed on as null, while bridgeId is set only when present.
        val event = EpeckerNetworkMonitorDataEvent(pageActionId)
        bridgeId?.let {
            event.bridgeId = it
        }

        // networkId 是通过生成的，为每次请求级别产生
        event.networkId = generateRandomId(6)
        // The enqueue time is taken when the event is created.
        event.requestEnqueueTimestamp = System.currentTimeMillis()

        EventRecorder.bindEvent(EventEmitter.getId(call), event)
    }

    /**
     *  目前为空实现
     */
    fun insertNetworkMonitorEvent(call: Call) {
    }


    fun recordParseFinishTimestamp(call: Call) {
    }
}
