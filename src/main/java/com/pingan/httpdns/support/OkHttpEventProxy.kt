/*
 * Fans each OkHttp call event out to every listener in the given list, in list order, so several
 * listeners can watch the same call. Each overridden event forwards its arguments unchanged to
 * each listener through safeCall. safeCall swallows any Throwable, so a failing listener neither
 * skips the listeners after it nor reaches OkHttp. The list is kept as passed in and is read again
 * on each event. An empty list makes every overridden event do nothing.
 */
package com.pingan.httpdns.support

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * 事件callback可以设置多个,在内部事件分发时保证每个设置的都回调且出异常也不干扰回调
 */
class OkHttpEventProxy(private val listeners: List<EventListener>) : EventListener() {
    /**
     * Being inline, the block runs with the listener as receiver and costs no lambda object.
     * Catching Throwable means Errors from a listener are dropped too, silently and without any
     * log.
     */
    private inline fun safeCall(listener: EventListener, block: EventListener.() -> Unit) {
        try {
            listener.block()
        } catch (e: Throwable) {
            //忽略单个监听器的异常,不影响其他监听器
        }
    }

    /**
     * Listeners run one after another on the thread that raised the event, so a slow listener
     * delays both the later listeners and the call itself.
     */
    override fun callStart(call: Call) {
        listeners.forEach {
            safeCall(it) { callStart(call) }
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        listeners.forEach {
            safeCall(it) {
                dnsStart(call, domainName)
            }
        }
    }

    /**
     * inetAddressList goes to each listener exactly as received, including null.
     */
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>?) {
        listeners.forEach {
            safeCall(it) { dnsEnd(call, domainName, inetAddressList) }
        }
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        listeners.forEach {
            safeCall(it) { connectStart(call, inetSocketAddress, proxy) }
        }
    }

    override fun secureConnectStart(call: Call) {
        listeners.forEach {
            safeCall(it) { secureConnectStart(call) }
        }
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        listeners.forEach {
            safeCall(it) { secureConnectEnd(call, handshake) }
        }
    }

    /**
     * proxy and protocol may be null here; they are passed on as they are, so each listener must
     * handle null itself.
     */
    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?,
        protocol: Protocol?
    ) {
        listeners.forEach {
            safeCall(it) { connectEnd(call, inetSocketAddress, proxy, protocol) }
        }
    }

    /**
     * ioe is forwarded even when null. Because listener exceptions are discarded, nothing a
     * listener throws can change how OkHttp handles the failed connect.
     */
    override fun connectFailed(
        call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?,
        protocol: Protocol?, ioe: IOException?
    ) {
        listeners.forEach {
            safeCall(it) {
                connectFailed(
                    call,
                    inetSocketAddress,
                    proxy,
                    protocol,
                    ioe
                )
            }
        }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        listeners.forEach {
            safeCall(it) { connectionAcquired(call, connection) }
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        listeners.forEach {
            safeCall(it) { connectionReleased(call, connection) }
        }
    }

    override fun requestHeadersStart(call: Call) {
        listeners.forEach {
            safeCall(it) { requestHeadersStart(call) }
        }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        listeners.forEach {
            safeCall(it) { requestHeadersEnd(call, request) }
        }
    }

    override fun requestBodyStart(call: Call) {
        listeners.forEach {
            safeCall(it) { requestBodyStart(call) }
        }
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        listeners.forEach {
            safeCall(it) { requestBodyEnd(call, byteCount) }
        }
    }

    override fun responseHeadersStart(call: Call) {
        listeners.forEach {
            safeCall(it) { responseHeadersStart(call) }
        }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        listeners.forEach {
            safeCall(it) { responseHeadersEnd(call, response) }
        }
    }

    override fun responseBodyStart(call: Call) {
        listeners.forEach {
            safeCall(it) { responseBodyStart(call) }
        }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        listeners.forEach {
            safeCall(it) { responseBodyEnd(call, byteCount) }
        }
    }

    override fun callEnd(call: Call) {
        listeners.forEach {
            safeCall(it) { callEnd(call) }
        }
    }

    /**
     * Any exception thrown by a listener is dropped here as well, so ioe stays the only failure
     * OkHttp sees for the call.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        listeners.forEach {
            safeCall(it) { callFailed(call, ioe) }
        }
    }
}
