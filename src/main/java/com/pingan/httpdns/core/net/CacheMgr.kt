/*
 * Supplies the DNS data set as a DataBean. getData prefers the JSON cached in shared preferences
 * under PollingDnsIpManager's SP_NAME and SP_KEY, and falls back to the built-in JSON from
 * innerData() when that cache is empty or ConfigMgr disables remote IP list sync. Either source is
 * parsed with GsonUtils and then run through addHost and then initDomain. getDataWithInitScore
 * also applies initScore. A read or parse failure on any path yields null instead of throwing.
 */
package com.pingan.httpdns.core.net

import com.blankj.utilcode.util.GsonUtils
import com.jfyk.storage.sp.SharedPreferencesUtil
import com.pingan.httpdns.bean.DataBean
import com.pingan.httpdns.configuration.ConfigMgr
import com.pingan.httpdns.utils.addHost
import com.pingan.httpdns.utils.initDomain
import com.pingan.httpdns.utils.initScore
import com.pingan.httpdns.utils.innerData
import com.pingan.leek.leekbase.MyLogger

object CacheMgr {
    private var TAG = "CacheMgr"
    fun getData(): DataBean? {
        var data: DataBean? = null

        try {
            val dnsData = SharedPreferencesUtil.getStringVal(PollingDnsIpManager.SP_NAME, PollingDnsIpManager.SP_KEY, "")
            // A parse error in the cached JSON is caught below and returns null; it does not try
            // the built-in data.
            if (dnsData.isNotEmpty() && ConfigMgr.isSyncRemoteIPListEnable()) {
                data = GsonUtils.fromJson(dnsData, DataBean::class.java)
                data?.apply {
                    addHost()
                }
                data?.apply {
                    initDomain()
                }
            } else {
                data =  getInnerData()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            MyLogger.getLogger(TAG).d("读取本地DNS_IP_MAP_KEY或内置数据报错，原因：${e.message}")

        }
        return data

    }

    fun getInnerData(): DataBean? {
        var data: DataBean? = null
        try {
            val dnsData = innerData()
            data = GsonUtils.fromJson(dnsData, DataBean::class.java)
            data?.apply {
                addHost()
            }
            data?.apply {
                initDomain()
            }
        } catch (e: Throwable) {
            e.printStackTrace()

        }
        return data

    }

    fun getDataWithInitScore(): DataBean? {
        val data = getData()
        // A null result from getData returns null here without calling initScore.
        data?.let {
            it.initScore()
        } ?: return null
        return data
    }
}
