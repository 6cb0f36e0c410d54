/*
 * Extracts string identifiers from an OkHttp Call and returns an empty string when the call, the
 * request or the value is missing.
 */
package com.pingan.networkmonitor.core

import java.net.URLDecoder
import okhttp3.Call

object EventEmitter {

    fun getId(call: Call?): String {
        return call?.toString() ?: ""
    }

    fun getUrl(call: Call?): String {
        return call?.request()?.url()?.toString() ?: ""
    }

    fun getRequestId(call: Call?): String {
        return call?.request()?.header("x-g-rid") ?: ""
    }

    fun getPageId(call: Call?): String {
        var pageId = call?.request()?.header("Referer")
        pageId = pageId?.let { URLDecoder.decode(it) }
        if (pageId?.startsWith("file:///") == true && pageId.contains("h5_js")) {
            val split = "h5_js".toRegex().split(pageId).toTypedArray()
            if (split.size > 1) {
                pageId = split[split.size - 1]
            }
        }
        return pageId ?: ""
    }
}
