/*
 * Copies the request host onto the monitoring event bound to a call. It finds the event by the
 * same EventEmitter id that TraceManager.generateNetworkMonitorEvent used when binding it.
 */
package com.pingan.networkmonitor.utils

import com.pingan.linden.EventRecorder
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent
import com.pingan.networkmonitor.core.EventEmitter
import com.pingan.networkmonitor.core.runNoCrash
import okhttp3.Call

/**
 * 描述: Monitor网络监控 设置相关
 */
object MonitorSettings {

    /**
     * 设置此次请求的Host  到MEvent中
     */
    fun setUrlHost(host: String, call: Call) = runNoCrash {
        val id = EventEmitter.getId(call)
        // If there is no id or no event is bound, the host is not stored anywhere.
        if (id != null) { // bindEvent  的时候把ID 传过来，这里获取id
            val record = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)
            if (record != null) {
                record.urlHost = host
            }
        }
    }

}
