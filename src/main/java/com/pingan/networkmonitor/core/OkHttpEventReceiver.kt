/*
 * Records one monitoring event per OkHttp call by listening to its lifecycle callbacks. Each
 * callback gets the call's id from EventEmitter, fetches the event bound to that id in
 * EventRecorder, and stamps a timestamp or copies request and response details onto it. callStart
 * creates the event if none exists. callEnd or callFailed unbinds it, sets channel switches, may
 * copy it into an error event, then queues, logs and stores it. Every callback runs inside
 * runNoCrash, so nothing happens while the main monitor switch is off and no exception reaches
 * OkHttp. The top-level extension properties turn the stored timestamps into costs.
 */
package com.pingan.networkmonitor.core

import com.pingan.httpdns.utils.IPUtils
import com.pingan.leek.leekbase.MyLogger
import com.pingan.leek.network.quality.NetworkQualityService
import com.pingan.linden.EventRecorder
import com.pingan.linden.event.auto.EpeckerNetworkErrorMonitorDataEvent
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent
import com.pingan.networkmonitor.utils.ClientIPObserver
import com.pingan.networkmonitor.utils.getUrlScheme
import com.pingan.networkmonitor.utils.parseUrl
import com.pingan.networkmonitor.utils.traceException
import com.pingan.networkmonitor.utils.Utils
import com.pingan.networkmonitor.utils.VidUtils
import com.pingan.networkmonitor.utils.X_G_CYAN
import com.pingan.networkmonitor.utils.X_G_GRAY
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
 * OkHttp Event Receiver
 */
class OkHttpEventReceiver : EventListener() {
    /**
     * Logger tag for the messages written in callStart; printLog repeats the same text as a
     * literal instead.
     */
    private val TAG = "OkHttpEventReceiver"

    override fun callStart(call: Call) {
        runNoCrash {
            // A call without an id is never tracked, and every callback below returns early the
            // same way, so such a call leaves no event at all.
            val id = EventEmitter.getId(call) ?: return@runNoCrash
            var startEvent: EpeckerNetworkMonitorDataEvent? =
                EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)

            /**
             * [startEvent]为空时补建监控事件
             */
            if (null == startEvent) {
                MyLogger.getLogger(TAG).i("no record event url:${EventEmitter.getUrl(call)}")
                // The event is created with an empty map of extras; startEvent still holds null
                // afterwards, which is why the event is read again from EventRecorder below.
                TraceManager.generateNetworkMonitorEvent(call = call, emptyMap())
            }
            // A missing or empty x-g-vid header is stored as "NONE", so a header sent as "" is
            // recorded as "NONE", not as an empty value.
            val vid = call.request().header("x-g-vid").takeUnless { it.isNullOrEmpty() } ?: "NONE"
            startEvent = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)

            // If creating the event failed, startEvent is still null, nothing is filled, and every
            // later callback for this id returns early.
            startEvent?.let {
                //透出请求头中的 vid 及 vid 服务初始化状态
                it.putExtra("x-g-vid", vid)
                it.putExtra("id_service_init", VidUtils.vidInitFlag)
                it.requestUrl = EventEmitter.getUrl(call)
                it.requestId = EventEmitter.getRequestId(call)
                it.pageId = EventEmitter.getPageId(call)
                // urlHost and originHost both start as the parsed host; dnsEnd may later replace
                // urlHost with an IP, while originHost keeps the domain.
                it.urlScheme = getUrlScheme(it.requestUrl)
                val bean = parseUrl(it.requestUrl)
                it.urlHost = bean.host
                it.originHost = bean.host
                it.urlPath = bean.path
                // startTime is the baseline for allCost and for the callStart--dnsStart gap that
                // printLog writes.
                it.startTime = System.currentTimeMillis()
                it.clientIP = ClientIPObserver.getClientIP()
                it.networkQuality = NetworkQualityService.getCurrentQualityStatus().qualityType.toString()
                // The location getters have their own try so a failure is logged under TAG; fields
                // assigned before the failing getter keep their values, and those after it stay
                // unset.
                try {
                    it.operatorCode = ClientIPObserver.getOperatorCode()
                    it.clientCountry  = ClientIPObserver.getClientCountry()
                    it.clientRegion  = ClientIPObserver.getClientRegion()
                    it.clientCity  = ClientIPObserver.getClientCity()
                    it.clientTimeZone  = ClientIPObserver.getClientTimeZone()
                    it.clientLongitude  = ClientIPObserver.getClientLongitude()
                    it.clientLatitude  = ClientIPObserver.getClientLatitude()
                    it.regionCode  = ClientIPObserver.getRegionCode()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    MyLogger.getLogger(TAG).e("读取本地IP信息出错 ${e.message}")
                }

            }
        }
    }

    /**
     * 成功结束时调用
     */
    override fun callEnd(call: Call) {
        // Runs only after a call completes successfully; it closes the event opened in callStart.
        runNoCrash {
            // unbindEvent removes the id mapping, so any callback that arrives later for this call
            // finds no event and does nothing.
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            //移除eventid与event的映射关系
            val endEvent: EpeckerNetworkMonitorDataEvent? =
                EventRecorder.unbindEvent<EpeckerNetworkMonitorDataEvent>(id)
            endEvent?.let {
                //走到callEnd证明整个请求结束了
                it.endTime = System.currentTimeMillis()
                // endTime and parseFinishTimestamp read the clock separately, so they can differ
                // by a millisecond.
                it.parseFinishTimestamp = System.currentTimeMillis()
                //更新分流开关
                it.getEventName().let { lindenEventName ->
                    EventRecorder.setLindenEventChannelSwitch(
                        lindenEventName,
                        MRemoteConfig.isMonitorEnable()
                    )
                }

                // Failure is judged by status code alone, so a completed call with 204 or 404
                // still produces an error event.
                if (it.isClientFailed) {
                    val errorEvent = EpeckerNetworkErrorMonitorDataEvent("")
                    // For the error event name the Logan channel is switched off and the Linden
                    // channel follows the error-monitor setting; the normal event's Linden channel
                    // follows the monitor setting above.
                    EventRecorder.setLoganEventChannelSwitch(errorEvent.getEventName(), false)
                    EventRecorder.setLindenEventChannelSwitch(errorEvent.getEventName(), MRemoteConfig.isErrorMonitorEnable())


                    // copyAll takes the fields from the finished event, so the error event carries
                    // the same timings and request details.
                    errorEvent.copyAll(it)

                    // The error event is inserted first; the normal event is then queued for
                    // statistics, logged and inserted as well, so a failed call is stored twice
                    // under two event names.
                    errorEvent.insert()
                }
                //将数据放入后台线程进行统计分析
                DataStatistics.enqueue(it)
                //本地打印事件日志
                printLog(it)
                //落库
                it.insert()
            }

        }
    }

    /**
     * 执行请求过程中发生IO异常调用
     */
    override fun callFailed(call: Call, ioe: IOException) {
        // Runs when the call fails with an IOException. Unlike callEnd, it writes an error event
        // whatever the status code is, and it adds the exception to the event through
        // traceException before copying.
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            //移除eventid与event的映射关系
            val endEvent: EpeckerNetworkMonitorDataEvent? =
                EventRecorder.unbindEvent<EpeckerNetworkMonitorDataEvent>(id)
            endEvent?.let {
                it.endTime = System.currentTimeMillis()
                it.parseFinishTimestamp = System.currentTimeMillis()
                //IO异常，添加异常信息
                traceException(it, ioe)
                //更新分流开关
                it.getEventName().let { lindenEventName ->
                    EventRecorder.setLindenEventChannelSwitch(
                        lindenEventName,
                        MRemoteConfig.isMonitorEnable()
                    )
                }

                // Here copyAll runs before the channel switches are set, the reverse of the order
                // used in callEnd.
                val errorEvent = EpeckerNetworkErrorMonitorDataEvent("")
                errorEvent.copyAll(it)
                EventRecorder.setLoganEventChannelSwitch(errorEvent.getEventName(), false)
                EventRecorder.setLindenEventChannelSwitch(errorEvent.getEventName(), MRemoteConfig.isErrorMonitorEnable())

                errorEvent.insert()
                //将数据放入后台线程进行统计分析
                DataStatistics.enqueue(it)
                //本地打印事件日志
                printLog(it)
                //落库
                it.insert()
            }
        }
    }

    /**
     * 在域名系统Domain Name System(DNS) 解析域名到 IP 地址或 InetAddress 就像gethostbyname之前调用
     *
     * @param call 调用
     * @param domainName 域名
     */
    override fun dnsStart(call: Call, domainName: String) {
        // Each call overwrites dnsStartTimestamp, so if DNS runs more than once for a call, the
        // last lookup's start is kept.
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id) ?: return@runNoCrash
            event.dnsStartTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * 域名系统Domain Name System(DNS) 在域名解析 IP 地址或 InetAddress 之后立即调用
     *
     * @param call 调用
     * @param domainName 域名
     * @param inetAddressList 域名对应的ip列表
     */
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>?) {
        // Besides the end time, this may replace urlHost with the resolved address. That happens
        // only when exactly one address comes back and the domain contains "rsb" or "rmb". For
        // example, a domain containing rmb that resolves to a single IPv4 address gets urlHost set
        // to that address text. A domain with two addresses keeps the host from callStart.
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event =EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash

            event.dnsEndTimestamp = System.currentTimeMillis()

            //仅解析出单个IP且域名含rsb或rmb时，以该IP作为host
            if(inetAddressList!=null && inetAddressList.isNotEmpty()){
                if(inetAddressList != null && inetAddressList.size == 1){
                    if (domainName.contains("rsb") || domainName.contains("rmb")) {
                        val ip: String = inetAddressList[0].hostAddress
                        // The address text is stored only if it passes the IPv4 or IPv6 check in
                        // isIP.
                        if(isIP(ip)){
                            event.urlHost = ip
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts a string that either the IPv4 check in Utils or the IPv6 check in IPUtils
     * recognises.
     */
    private fun isIP(addr: String): Boolean {
        return Utils.isIPV4Address(addr) || IPUtils.isIPv6Address(addr)
    }

    /**
     * 在连接启动时调用
     *
     * @param call 调用
     * @param inetSocketAddress 套接字地址
     * @param proxy 代理
     */
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        // Pairs with connectEnd; connectCost uses the two only when both are positive.
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            event.connectStartTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * 在连接之前安全的建立调用，例如SSL握手。
     *
     * @param call 调用
     */
    override fun secureConnectStart(call: Call) {
        // Pairs with secureConnectEnd; printLog subtracts the two directly, without the positive
        // check used for DNS and connect costs.
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            event.secureConnectStartTimestamp = System.currentTimeMillis()
        }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            // connectionAcquired is also called when OkHttp reuses a pooled connection, so ip is
            // set even when the connect callbacks are skipped; the value comes from the socket's
            // remote address.
            event.ip = connection.socket().inetAddress.hostAddress
        }
    }

    /**
     * 在安全建立调用后立即调用，例如在SSL握手之后
     *
     * @param call 调用
     * @param handshake 握手信息，可能为 null
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            event.secureConnectEndTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * 连接建立后调用 在处理请求之前
     *
     * @param call 调用
     * @param inetSocketAddress 套接字地址
     * @param proxy 代理
     * @param protocol 协议
     */
    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id) ?: return@runNoCrash
            event.connectEndTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * 发送请求头之前调用
     *
     * @param call 调用
     */
    override fun requestHeadersStart(call: Call) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event =EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            // The request start and the header start share one clock reading; httpRtt measures
            // from requestHeadersStartTimestamp.
            event.requestStartTimestamp = System.currentTimeMillis()
            event.requestHeadersStartTimestamp = event.requestStartTimestamp
        }
    }

    /**
     * 发送请求头后调用
     *
     * @param call 调用
     * @param request 请求
     */
    override fun requestHeadersEnd(call: Call, request: Request) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event =EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            request.header(X_G_CYAN)?.let {
                /**
                 *  X-G-CYAN 请求灰度分流标识
                 */
                event.x_g_cyan = it
            }

            request.header(X_G_GRAY)?.let {
                /**
                 * x-g-gray 线上分流结果
                 */
                event.x_g_gray = it
            }
            event.requestHeadersEndTimestamp =
                System.currentTimeMillis()
            // requestEndTimestamp provisionally equals the headers end; requestBodyEnd overwrites
            // it when a body is sent, so for a call without a body it stays at the headers end.
            event.requestEndTimestamp =
                event.requestHeadersEndTimestamp
            // Size of the headers as counted by OkHttp's Headers.byteCount, not the bytes written
            // to the socket.
            event.requestHeadersDataLength = request.headers().byteCount()

        }
    }

    override fun requestBodyStart(call: Call) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event =EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            event.requestBodyStartTimestamp = System.currentTimeMillis()
        }
    }


    /**
     * Moves requestEndTimestamp forward to the body end and stores OkHttp's count of body bytes
     * written.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event= EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            //事件时间轴记录
            // 请求体结束时间
            event.requestBodyEndTimestamp = System.currentTimeMillis()
            // 请求完成时间
            event.requestEndTimestamp =
                event.requestBodyEndTimestamp
            // 请求体数据长度
            event.requestBodyDataLength = byteCount
        }
    }


    override fun responseHeadersStart(call: Call) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash
            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            //事件时间轴记录
            //响应行开始时间
            event.responseStartTimestamp = System.currentTimeMillis()
            event.responseHeadersStartTimestamp =
                event.responseStartTimestamp
        }
    }

    /**
     * The response-start and header-start times share one reading, the same pattern used on the
     * request side.
     */
    override fun responseHeadersEnd(call: Call, response: Response) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            // responseEndTimestamp is set to the headers end for now; responseBodyEnd overwrites
            // it once a body has been read. The Protocol enum name HTTP_1_1 is stored as
            // "HTTP/1.1", and any other protocol keeps its enum name, for example "HTTP_2".
            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            //事件时间轴记录
            //接收完响应头
            event.responseHeadersEndTimestamp =
                System.currentTimeMillis()
            //响应头数据长度
            event.responseHeadersDataLength = response.headers().byteCount()
            //响应结束时间
            event.responseEndTimestamp =
                event.responseHeadersEndTimestamp
            //状态码
            event.statusCode = response.code()
            //协议版本
            event.httpVersion = if (response.protocol().name == "HTTP_1_1")
                "HTTP/1.1"
            else
                response.protocol().name
        }
    }

    override fun responseBodyStart(call: Call) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            //事件时间轴记录
            event.responseBodyStartTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * Final response timing: the end of the response and the end of its body are one reading, and
     * byteCount is the number of body bytes OkHttp reports as read.
     */
    override fun responseBodyEnd(call: Call, byteCount: Long) {
        runNoCrash {
            val id = EventEmitter.getId(call) ?: return@runNoCrash

            val event = EventRecorder.getEventById<EpeckerNetworkMonitorDataEvent>(id)?: return@runNoCrash
            //事件时间轴记录
            //响应结束时间
            event.responseEndTimestamp =
                System.currentTimeMillis()
            //响应体结束时间
            event.responseBodyEndTimestamp =
                event.responseEndTimestamp
            //响应体数据长度
            event.responseBodyDataLength = byteCount
        }
    }



}

/**
 * Only 101, 200, 301, 302, 304 and 310 count as success; any other code, for example 201, 204 or
 * 500, makes this true.
 */
val EpeckerNetworkMonitorDataEvent.isClientFailed: Boolean
    get() = when (statusCode) {
        101, 200, 301, 302, 304, 310 -> false
        else -> true
    }

/**
 * The negation of isClientFailed, so it follows the same whitelist of status codes.
 */
fun EpeckerNetworkMonitorDataEvent.isClientSuccess() = !isClientFailed


/**
 * Gives the DNS time only when both timestamps are positive, otherwise 0; for example, start 1000
 * and end 1030 give 30.
 */
val EpeckerNetworkMonitorDataEvent.DNSCost: Long
    get() {
        return when {
            this.dnsEndTimestamp > 0 && this.dnsStartTimestamp > 0 -> this.dnsEndTimestamp - this.dnsStartTimestamp
            else -> 0
        }
    }

/**
 * Same rule as DNSCost: connect end minus connect start when both are positive, otherwise 0.
 */
val EpeckerNetworkMonitorDataEvent.connectCost: Long
    get() {
        return when {
            this.connectEndTimestamp > 0 && this.connectStartTimestamp > 0 -> this.connectEndTimestamp - this.connectStartTimestamp
            else -> 0
        }
    }

/**
 * Runs from the start of the request headers to the end of the response headers, so it includes
 * the time spent sending the body and the server's time.
 */
val EpeckerNetworkMonitorDataEvent.httpRtt: Long
    get() {
        return when {
            this.responseHeadersEndTimestamp > 0 && this.requestHeadersStartTimestamp > 0
            -> this.responseHeadersEndTimestamp - this.requestHeadersStartTimestamp
            else -> 0
        }
    }


/**
 * Every receiver callback passes through here; the remote-config check sits inside runCatching, so
 * a failure there is caught too, and any throwable from f is only printed. return@runNoCrash
 * inside a callback exits only the lambda.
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


/**
 * sslCost and receviedMsgCost are raw differences without the positive check of the extension
 * properties; the segments after dnsCost are joined without separators.
 */
private fun printLog(record: EpeckerNetworkMonitorDataEvent) {
    MyLogger.getLogger("OkHttpEventReceiver").d("url=${record.urlPath} callStart--dnsStart:${record.dnsStartTimestamp - record.startTime} " +
            "dnsCost:${record.DNSCost}" + "sslCost:${record.secureConnectEndTimestamp - record.secureConnectStartTimestamp}" +
            "connectionCost:${record.connectCost}" +
            "HTTPRTT:${record.httpRtt}" +
            "receviedMsgCost:${record.responseBodyEndTimestamp - record.responseBodyStartTimestamp}" +
            "allCost:${record.endTime - record.startTime}")
}
