/*
 * Tracks which resolved IP each HTTP request ends up using, so the outcome can be reported back to
 * that IP. getIP queues each handed-out IIPApi under its IP string, and saveCallId2RequestId links
 * a call to a request. saveIP2Call2Request then takes the oldest queued handle for the connected
 * IP and binds it to the request, starting with a retry count of 0. onFail and onSuccess look up
 * that binding to report results and to decide whether a retry is allowed.
 */
package com.pingan.httpdns.core.ipmgr

import com.pingan.httpdns.configuration.ConfigMgr
import com.pingan.httpdns.utils.ErrorCodeException

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import org.apache.http.conn.ConnectTimeoutException

/**
 * 1、重试使用备选IP
 * 2、使用失败上报错误类型
 *
 *
 */
object HttpDnsApi : IHttpDnsApi {


    /**
     * Handles are queued per IP in the order getIP returned them, and saveIP2Call2Request consumes
     * them first in, first out.
     */
    private val IPApiMap = ConcurrentHashMap<String, ConcurrentLinkedQueue<IIPApi>>()      /* key:IP  value ：IIPApi*/
    private val request2IIPApiMap = ConcurrentHashMap<String, IIPApi>()      /* key:requestId  value ：IIPApi*/
    private val requestRetryCount = ConcurrentHashMap<String, Int>()      /* key:requestId  value ：已重试次数*/
    private val call2RequestMap = ConcurrentHashMap<String, String>()      /* key:callId  value ：requestId*/

    override fun isEnable(): Boolean {

        return ConfigMgr.isLeekHttpDnsEnable()
    }

    override fun getIP(host: String): IIPApi? {

        try {
            if (isEnable()) {
                val ip = IpMgr.getIp(host)
                // Only non-null results are queued; a null from IpMgr is returned as is.
                ip?.apply {

                    //建立域名与IP对应的准备

                    if (!IPApiMap.containsKey(getIP()))
                        // putIfAbsent keeps any queue another thread created between the check and
                        // this call.
                        IPApiMap.putIfAbsent(getIP(), ConcurrentLinkedQueue())

                    IPApiMap[getIP()]?.add(ip)

                }

                return ip
            }
        } catch (e: Throwable) {
            // Any error during lookup is printed, and the method falls back to returning null.
            e.printStackTrace()
        }

        return null
    }

    fun saveCallId2RequestId(callId: String, requestId: String) {
        call2RequestMap[callId] = requestId
    }

    fun saveIP2Call2Request(ip: String, callId: String) {
        IPApiMap[ip]?.apply {

            // Takes the head of the queue, so each queued handle binds at most one request. The
            // handle is removed even when the call was never linked to a request.
            val poll = IPApiMap[ip]?.poll()

            poll?.apply {
                val requestId = call2RequestMap[callId]
                requestId?.apply {

                    request2IIPApiMap[requestId] = poll

                    // An existing count is kept, so rebinding a retried request to a new IP does
                    // not reset the retries it has already used.
                    if (!requestRetryCount.containsKey(requestId))
                        requestRetryCount[requestId] = 0

                }
            }

        }
    }

    /**
     * Returns true only when the request is bound to an IP, the error is one of the isDNSException
     * types, and the URL is not retry-blacklisted. The bound IP is told of the failure before the
     * retry budget is checked, so the failure is reported even when no retry is left.
     */
    fun onFail(url: String, requestId: String, t: Throwable): Boolean {


        try {
            if (isEnable()) {

                request2IIPApiMap[requestId]?.apply {
                    if (isDNSException(t)) {


                        if (!ConfigMgr.isInRetryBlackList(url)) {
                            onFail(getErrorCode(t), t.message ?: "")

                            return isRequestCanRetry(requestId)//重试
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any error here yields false, meaning no retry.
            e.printStackTrace()
        }

        return false
    }

    fun onSuccess(requestId: String) {

        try {
            if (isEnable()) {

                request2IIPApiMap.remove(requestId)?.apply {
                    // An unbound request reports nothing; a finished one lets go of its calls.
                    call2RequestMap.values.removeAll { it == requestId }
                    // The IP receives the number of retries the request used, and IPApi uses that
                    // number to decide whether to report a recovery.
                    requestRetryCount.remove(requestId)?.let { onSuccess(it) }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }


    }

    /**
     * Covers timeouts, connection failures, unresolved hosts, other socket errors and
     * ErrorCodeException; any other throwable is not counted as an IP failure.
     */
    fun isDNSException(exception: Throwable): Boolean {
        return exception is SocketTimeoutException ||
                exception is ConnectException ||
                exception is ConnectTimeoutException ||
                exception is UnknownHostException ||
                exception is SocketException ||
                exception is ErrorCodeException
    }

    /**
     * Order matters here: ConnectException is a SocketException, so it is tested first and yields
     * -1002 rather than -1101. Anything unmatched keeps -1000.
     */
    private fun getErrorCode(exception: Throwable): Int {

        var errorCode: Int = -1000

        try {
            if (exception is SocketTimeoutException)
                errorCode = -1001
            else if (exception is ConnectException) {
                errorCode = -1002
            } else if (exception is ConnectTimeoutException) {
                errorCode = -1003
            } else if (exception is UnknownHostException) {
                errorCode = -1004
            } else if (exception is SocketException) {
                errorCode = -1101
            } else if (exception is ErrorCodeException) {
                errorCode = -1103
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return errorCode
    }

    /**
     * 每个请求最多重试 ConfigMgr.retryCount 次
     */
    private fun isRequestCanRetry(requestId: String): Boolean {

        if (requestRetryCount.containsKey(requestId))
            // Example with a configured count of 2: the stored count goes from 0 to 1 to 2 over
            // two calls that return true. The third call sees 2 + 1 > 2 and returns false. A
            // request with no stored count is never retried.
            if (requestRetryCount[requestId]!! + 1 <= ConfigMgr.getRetryCount()) {
                requestRetryCount[requestId] = requestRetryCount[requestId]!! + 1
                return true
            }


        return false
    }


}
