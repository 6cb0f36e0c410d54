// Stands in for the event-tracking SDK's network monitor events: one event per HTTP call with the
// fields the monitor sets, and the error event that copies them.
package com.pingan.linden.event.auto

import com.pingan.linden.event.LindenEvent

open class EpeckerNetworkMonitorDataEvent(var pageActionId: String?) : LindenEvent() {
    var bridgeId = ""
    var networkId = ""
    var requestUrl = ""
    var requestId = ""
    var pageId = ""
    var urlScheme = ""
    var urlHost = ""
    var originHost = ""
    var urlPath = ""
    var ip = ""
    var httpVersion = ""
    var statusCode = 0
    var errorMsg = ""
    var x_g_cyan = ""
    var x_g_gray = ""
    var clientIP = ""
    var networkQuality = ""
    var operatorCode = ""
    var clientCountry = ""
    var clientRegion = ""
    var clientCity = ""
    var clientTimeZone = ""
    var clientLongitude = ""
    var clientLatitude = ""
    var regionCode = ""
    var requestEnqueueTimestamp = 0L
    var startTime = 0L
    var endTime = 0L
    var parseFinishTimestamp = 0L
    var dnsStartTimestamp = 0L
    var dnsEndTimestamp = 0L
    var connectStartTimestamp = 0L
    var connectEndTimestamp = 0L
    var secureConnectStartTimestamp = 0L
    var secureConnectEndTimestamp = 0L
    var requestStartTimestamp = 0L
    var requestHeadersStartTimestamp = 0L
    var requestHeadersEndTimestamp = 0L
    var requestBodyStartTimestamp = 0L
    var requestBodyEndTimestamp = 0L
    var requestEndTimestamp = 0L
    var responseStartTimestamp = 0L
    var responseHeadersStartTimestamp = 0L
    var responseHeadersEndTimestamp = 0L
    var responseBodyStartTimestamp = 0L
    var responseBodyEndTimestamp = 0L
    var responseEndTimestamp = 0L
    var requestHeadersDataLength = 0L
    var requestBodyDataLength = 0L
    var responseHeadersDataLength = 0L
    var responseBodyDataLength = 0L
}

class EpeckerNetworkErrorMonitorDataEvent(pageActionId: String?) : EpeckerNetworkMonitorDataEvent(pageActionId) {
    /** Takes every field and extra of [from]. */
    fun copyAll(from: EpeckerNetworkMonitorDataEvent) {
        for (f in EpeckerNetworkMonitorDataEvent::class.java.declaredFields) {
            if (java.lang.reflect.Modifier.isStatic(f.modifiers)) continue
            f.isAccessible = true
            f.set(this, f.get(from))
        }
        extras.putAll(from.extras)
    }
}
