/*
 * Turns a request URL into a scheme label or a lowercased host and path, and maps a failed call's
 * IOException onto a negative code in its monitoring event. Parsing failures fall back to NONE
 * instead of throwing.
 */
package com.pingan.networkmonitor.utils

import android.net.Uri
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent
import org.apache.http.conn.ConnectTimeoutException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.net.UnknownHostException
import java.util.Locale
import javax.net.ssl.SSLException

//统计用URL schemes
const val NONE = "NONE"

fun getUrlScheme(url: String): String {
    return when {
        // "https" is tested before "http" because every https URL also starts with "http"; the
        // match ignores case.
        url.startsWith("https", true) -> {
            "https"
        }
        url.startsWith("http", true) -> {
            "http"
        }
        else -> {
            NONE
        }
    }
}

fun parseUrl(url: String): UrlBean {
    return kotlin.runCatching {
        // The URL is percent-decoded before parsing, and a null host or path throws inside
        // runCatching, which yields UrlBean(NONE, NONE).
        val uri = Uri.parse(URLDecoder.decode(url, Charsets.UTF_8.name()))
        UrlBean(uri.host!!.lowercase(Locale.ROOT), uri.path!!.lowercase(Locale.ROOT))
    }.getOrElse {
        it.printStackTrace()
        UrlBean(NONE, NONE)
    }
}


fun traceException(event: EpeckerNetworkMonitorDataEvent?, exception: IOException?) {
    if (event == null || exception == null) return
    kotlin.runCatching {
        // ConnectException is a subclass of SocketException, so it must be matched before the
        // -1101 branch or it would never get -1002.
        val exceptionCode = when (exception) {
            is SocketTimeoutException -> -1001
            is ConnectException -> -1002
            is ConnectTimeoutException -> -1003
            is UnknownHostException -> -1004
            is SSLException -> -1005
            is SocketException -> -1101
            else -> -1000
        }
        // A status code already recorded is kept, and the exception code only fills a status of 0.
        if (event.statusCode == 0) event.statusCode = exceptionCode

        // A null message is stored as the text "null" by toString.
        event.errorMsg = exception.message.toString()
    }.getOrElse {
        it.printStackTrace()
    }
}

const val X_G_GRAY = "x-g-gray"
const val X_G_CYAN = "x-g-cyan"
