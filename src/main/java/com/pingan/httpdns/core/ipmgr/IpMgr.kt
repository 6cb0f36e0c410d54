/*
 * Holds the latest scored IP data and picks an IP for each host from it. init seeds the state from
 * cached data with initial scores, and each finished scoring run replaces that state through
 * onScoreFinished. onScoreFinished filters and sorts the data, then rebuilds the lookup maps.
 * getIp prefers the host's current best IP and falls back to backups. onFailAndRetry and onSuccess
 * adjust the fail counter on the same IpsBean objects that the returned handles wrap, which steers
 * later picks.
 */
package com.pingan.httpdns.core.ipmgr

import com.pingan.httpdns.bean.DataBean
import com.pingan.httpdns.bean.DataBean.DomainlistBean.IpsBean
import com.pingan.httpdns.configuration.ConfigMgr
import com.pingan.httpdns.core.net.CacheMgr
import com.pingan.httpdns.core.score.EvaluateReason
import com.pingan.httpdns.core.score.IPScoreService
import com.pingan.httpdns.utils.IPUtils
import com.pingan.httpdns.utils.filter
import com.pingan.httpdns.utils.filterIPV6
import com.pingan.httpdns.utils.getBackUpIps
import com.pingan.httpdns.utils.getBestIps
import com.pingan.httpdns.utils.getIp2IpsBeanMap
import com.pingan.httpdns.utils.sort
import com.pingan.leek.leekbase.MyLogger

import java.util.ArrayList

/**
 * 1、当前分数
 *
 */
object IpMgr : IEvent {

    private val TAG = "IpMgr"
    private var scoreResult: DataBean? = null

    private var ip2IpsBeanMap: Map<String, IpsBean>? = null//ip to IpsBean
    private var currBestHost2IpMap: Map<String, IpsBean>? = null//域名对应当前最优IP
    private var backupHost2IpsMap: Map<String, ArrayList<IpsBean>>? = null//域名对应备选IP列表

    fun init() {

        val dataWithInitScore = CacheMgr.getDataWithInitScore()

        MyLogger.getLogger(TAG).d("IpMgr初始化使用默认数据：$dataWithInitScore")

        // With no cached data the maps stay null, and getIp returns null for every host until the
        // first scoring result arrives.
        if (dataWithInitScore != null) onScoreFinished(dataWithInitScore)

    }

    override fun onScoreFinished(data: DataBean) {

        scoreResult = data

        // Filtering, optional IPv6 removal and sorting all happen before any map is built, so all
        // three maps come from the same processed result.
        scoreResult!!.filter()

        if (!IPUtils.phoneExIpIsV6()) {//当前本手机无外网V6IP，则删除所有V6IP

            MyLogger.getLogger(TAG).d("手机外部IP不是IPV6，过滤所有V6 IP")
            scoreResult!!.filterIPV6()
        }

        scoreResult!!.sort()

        ip2IpsBeanMap = scoreResult!!.getIp2IpsBeanMap()

        currBestHost2IpMap = scoreResult!!.getBestIps()

        backupHost2IpsMap = scoreResult!!.getBackUpIps()

    }


    /**
     * Example with a buffer fail limit of 3: a best IP with failCounter 2 is still returned. At 3,
     * the first backup whose failCounter is 0 is used instead, and if every backup has failed at
     * least once the host gets null. Each call wraps the stored bean in a new IPApi.
     */
    fun getIp(host: String): IIPApi? {

        val bean = currBestHost2IpMap?.get(host)
        if (bean != null && bean.failCounter < ConfigMgr.getBufferFailTimes()) {//有可用IP

            MyLogger.getLogger(TAG).d("${host}换IP，返回使用中IP${bean.ip}")
            return IPApi(bean)
        } else {//从备选列表拿

            val fromBackUpMap = getFromBackUpMap(host)

            if (fromBackUpMap != null) {

                MyLogger.getLogger(TAG).d("${host}换IP，返回重试IP${fromBackUpMap.ip}")

                return IPApi(fromBackUpMap)
            }
        }

        MyLogger.getLogger(TAG).e("$host 找不到对应IP")


        return null
    }

    private fun getFromBackUpMap(domain: String): IpsBean? {

        val list: ArrayList<IpsBean>? = backupHost2IpsMap?.get(domain)

        if (list != null) {
            list.let {
                for (ipsBean in list) {
                    // Only backups with no failures since their last success qualify, and list
                    // order decides among them.
                    if (ipsBean.failCounter == 0) return ipsBean
                }
            }
        }

        return null
    }

    fun onFailAndRetry(ipsBean: IpsBean) {

        ipsBean.failCounter += 1

        // Only a bean equal to the host's current best IP can trigger a new scoring run. Any other
        // bean just has its counter raised and is logged as a retry IP.
        if (ipsBean.highestScore) {

            val bestIpsBean = currBestHost2IpMap?.get(ipsBean.domain)

            if (bestIpsBean != null) {

                if (ipsBean == bestIpsBean) {//失败的是当前使用中IP

                    MyLogger.getLogger(TAG).e("使用中IP失败次数+1:${ipsBean.failCounter}，${ipsBean.domain}:${ipsBean.ip}")

                    // Once the limit is reached, every further failure of the best IP requests
                    // another evaluation, because the counter keeps rising until a success resets
                    // it.
                    if (ipsBean.failCounter >= ConfigMgr.getBufferFailTimes()) {

                        MyLogger.getLogger(TAG).e("使用中IP失败次数超过限制触发打分，${ipsBean.domain}:${ipsBean.ip}")

                        IPScoreService.evaluateJob(EvaluateReason.MonitorRepeatRequestFailed)
                    }

                    return
                }
            }

        }

        MyLogger.getLogger(TAG).e(" ${ipsBean.domain}:${ipsBean.ip} 重试IP失败次数+1：${ipsBean.failCounter}")
    }


    fun onSuccess(ipsBeanParam: IpsBean) {

        // Resetting to 0 makes a backup eligible again in getFromBackUpMap and brings the best IP
        // back under the getIp limit.
        ipsBeanParam.failCounter = 0

        MyLogger.getLogger(TAG).e("IP 使用成功 ${ipsBeanParam.domain}:${ipsBeanParam.ip} ")

    }




}
