/*
 * Starts the HTTP DNS layer when the service is created. It loads configuration first. Only if the
 * feature is enabled does it set up preferences storage, optional remote IP list polling, the IP
 * scoring service and the IP manager, in that order.
 */
package com.pingan.httpdns.core

import android.content.Context

import com.jfyk.storage.sp.SharedPreferencesUtil
import com.pingan.httpdns.configuration.ConfigMgr
import com.pingan.httpdns.core.ipmgr.IpMgr
import com.pingan.httpdns.core.net.PollingDnsIpManager
import com.pingan.httpdns.core.score.IPScoreService
import com.pingan.leek.LeekBaseService
import com.pingan.leek.leekbase.AppUtils
import com.pingan.leek.leekbase.MyLogger

class HttpDnsLeekService : LeekBaseService() {

    private val TAG = "HttpDnsLeekService"

    override fun onCreate() {
        MyLogger.getLogger(TAG).d("HttpDnsLeekService onCreate")

        ConfigMgr.init()

        // When the feature is disabled nothing else is initialised, so IpMgr holds no score data.
        if (!ConfigMgr.isLeekHttpDnsEnable()) {
            MyLogger.getLogger(TAG).e("isLeekHttpDnsEnable is close,so don't init LeekHttpDns")
            return
        }

        initSP()
        if (ConfigMgr.isSyncRemoteIPListEnable()) {
            PollingDnsIpManager.getInstance().init(IPScoreService)
        }

        IPScoreService.init()
        IpMgr.init()

    }

    private fun initSP() {
        val application: Context? = AppUtils.get().application
        // Without an application context the failure is only logged, and startup continues with
        // the remaining services.
        if (application != null)
            SharedPreferencesUtil.setContext(application)
        else
            MyLogger.getLogger(TAG).e("init httpDNS sp fail, context is null")
    }
}
