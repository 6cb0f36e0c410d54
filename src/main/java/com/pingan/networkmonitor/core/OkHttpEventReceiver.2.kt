package com.pingan.networkmonitor.core

import com.pingan.leek.leekbase.MyLogger
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent

/**
 * Any status outside 101, 200, 301, 302, 304 and 310 counts as a failure, including 0 and the
 * negative exception codes.
 */
val EpeckerNetworkMonitorDataEvent.isClientFailed: Boolean
    get() = when (statusCode) {
        101, 200, 301, 302, 304, 310 -> false
        else -> true
    }

val EpeckerNetworkMonitorDataEvent.isClientSuccess
    get() = !isClientFailed


val EpeckerNetworkMonitorDataEvent.DNSCost: Long
    get() {
        // A timestamp of 0 or less means the phase was not recorded, so the cost is 0 instead of a
        // huge or negative value.
        return when {
            this.dnsEndTimestamp > 0 && this.dnsStartTimestamp > 0 -> this.dnsEndTimestamp - this.dnsStartTimestamp
            else -> 0
        }
    }

val EpeckerNetworkMonitorDataEvent.connectCost: Long
    get() {
        return when {
            this.connectEndTimestamp > 0 && this.connectStartTimestamp > 0 -> this.connectEndTimestamp - this.connectStartTimestamp
            else -> 0
        }
    }

val EpeckerNetworkMonitorDataEvent.httpRtt: Long
    get() {
        // Request headers start to response headers end, e.g. 1200 and 1450 give 250.
        return when {
            this.responseHeadersEndTimestamp > 0 && this.requestHeadersStartTimestamp > 0
            -> this.responseHeadersEndTimestamp - this.requestHeadersStartTimestamp
            else -> 0
        }
    }


/**
 * Runs f only when the main monitor is enabled, and prints any throwable instead of rethrowing it.
 */
fun runNoCrash(f: () -> Unit) {
    kotlin.runCatching {
        if (MRemoteConfig.isMainMonitorEnable()) {
            f.invoke()
        }
    }
            .getOrElse {
                it.printStackTrace()
            }

}


private fun printLog(record: EpeckerNetworkMonitorDataEvent) {
    MyLogger.getLogger("OkHttpEventReceiver").d("url=${record.urlPath} callStart--dnsStart:${record.dnsStartTimestamp - record.startTime} " +
            "dnsCost:${record.DNSCost}" + "sslCost:${record.secureConnectEndTimestamp - record.secureConnectStartTimestamp}" +
            "connectionCost:${record.connectCost}" +
            "HTTPRTT:${record.httpRtt}" +
            "receviedMsgCost:${record.responseBodyEndTimestamp - record.responseBodyStartTimestamp}" +
            "allCost:${record.endTime - record.startTime}")
}
