/*
 * Handle to one resolved IP that is told how each request using it ended.
 */
package com.pingan.httpdns.core.ipmgr

interface IIPApi {

    fun onFail(code: Int, reason: String)

    /**
     * @param retryCounter 本次请求此前已重试的次数
     */
    fun onSuccess(retryCounter: Int)

    fun getIP() : String

}
