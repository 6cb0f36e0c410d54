/*
 * Contract for looking up an IP handle by host and checking whether lookup is enabled.
 */
package com.pingan.httpdns.core.ipmgr

interface IHttpDnsApi {

    fun getIP(host: String): IIPApi?

    fun isEnable():Boolean
}
