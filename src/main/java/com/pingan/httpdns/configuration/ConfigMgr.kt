/*
 * Keeps HttpDns tuning values in one process-wide object, seeded with built-in defaults. init
 * reads them from the Artemis "Leek-HttpDns" data and registers a listener that re-reads all of
 * them on each remote update. Each read passes the field's current value as that key's default.
 * Getters return whatever the latest read stored, and isInRetryBlackList tests a URL against
 * substrings parsed from the JSON retry blacklist.
 */
package com.pingan.httpdns.configuration

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pingan.artemis.Artemis
import com.pingan.artemis.Callback
import com.pingan.leek.leekbase.MyLogger

object ConfigMgr {
    private const val TAG = "ConfigMgr"
    private const val LEEK_HTTPDNS = "Leek-HttpDns"
    private var leekHttpDnsEnable = false // 是否开启Leek-HttpDns

    private var pingTimes = 3 // 域名ping的次数

    private var mBufferFailTimes = 3 // 连续失败次数
    private var scorePeriod = 120 // 计分周期
    /**
     * Default JSON array of metrics, each with a scoreExpress over x and a weight, the weights
     * summing to 1.0; e.g. ping x=200 scores 100*(1-200/1000)=80, times 0.8 gives 64.
     */
    private var scoreFormula =
        "[{\"name\":\"ping\",\"scoreExpress\":\"100*(1-x/1000)\",\"weight\":0.8},{\"name\":\"packetLoss\",\"scoreExpress\":\"100*(1-x)\",\"weight\":0.1},{\"name\":\"stddev\",\"scoreExpress\":\"100*(1-x/140)\",\"weight\":0.1}]"

    private var retryCount = 1 // 域名ip连接重试次数
    private var hostWeight = 0.9f // 域名ip的权重
    private var syncRemoteIPListEnable = false // 是否开启从后台拉取IP列表功能
    private var mRetryBlackList = "" // 后台配置的重试黑名单列表
    /**
     * Parsed form of mRetryBlackList, rebuilt on every reload; it is empty when the string is
     * empty or is not valid JSON.
     */
    private var mBlackList: List<String> = ArrayList() // 重试黑名单列表

    private val gson = Gson()

    /**
     * 依赖artemis
     */
    @JvmStatic
    fun init() {
        // Loads once before registering, so the getters hold remote values even if no update ever
        // arrives.
        initInternal()
        Artemis.addListenerObserver(LEEK_HTTPDNS, object : Callback {
            override fun onReceived(data: String) {
                MyLogger.getLogger(TAG).d("收到异步回调更新Leek-HttpDns数据 data====$data")
                // The callback payload is only logged; the whole config is re-read from Artemis
                // instead.
                initInternal()
            }
        })
    }


    private fun initInternal() {
        val mProvider = Artemis.getData(LEEK_HTTPDNS)
        // The `as` casts throw if a remote value has another type; numeric keys go through Number,
        // so e.g. 3.7 becomes 3 via toInt.
        leekHttpDnsEnable = mProvider.getValue("leekHttpDnsEnable", leekHttpDnsEnable) as Boolean
        pingTimes = (mProvider.getValue("pingTimes", pingTimes) as Number).toInt()
        mBufferFailTimes = (mProvider.getValue("continuousFailTimes", mBufferFailTimes) as Number).toInt()
        scorePeriod = (mProvider.getValue("scorePeriod", scorePeriod) as Number).toInt()
        scoreFormula = mProvider.getValue("scoreFormula", scoreFormula) as String

        retryCount = (mProvider.getValue("retryCount", retryCount) as Number).toInt()
        hostWeight = (mProvider.getValue("hostWeight", hostWeight) as Number).toFloat()

        syncRemoteIPListEnable = mProvider.getValue("syncRemoteIPListEnable", syncRemoteIPListEnable) as Boolean

        mRetryBlackList = mProvider.getValue("retryBlackList", mRetryBlackList) as String

        // Parses the string just read; a bad string clears the list instead of keeping the old
        // one.
        mBlackList = refreshBlackList(mRetryBlackList)

        MyLogger.getLogger(TAG).d(
            """artemis获取到Leek-HttpDns模块数据：leekHttpDnsEnable=$leekHttpDnsEnable  pingTimes=$pingTimes bufferFailTimes=$mBufferFailTimes scorePeriod=$scorePeriod scoreFormula=$scoreFormula hostWeight=$hostWeight syncRemoteIPListEnable=$syncRemoteIPListEnable retryBlackList=$mRetryBlackList
        """.trimMargin()
        )
    }

    @JvmStatic
    fun isLeekHttpDnsEnable(): Boolean = leekHttpDnsEnable

    @JvmStatic
    fun getPingTimes(): Int = pingTimes

    @JvmStatic
    fun getBufferFailTimes(): Int = mBufferFailTimes

    @JvmStatic
    fun getScorePeriod(): Int = scorePeriod

    @JvmStatic
    fun getScoreFormula(): String = scoreFormula

    @JvmStatic
    fun getRetryCount(): Int = retryCount

    @JvmStatic
    fun getHostWeight(): Float = hostWeight

    @JvmStatic
    fun isSyncRemoteIPListEnable(): Boolean = syncRemoteIPListEnable

    @JvmStatic
    fun isInRetryBlackList(url: String): Boolean {
        if (null != mBlackList) {
            for (item in mBlackList) {
                if (url.contains(item)) {
                    MyLogger.getLogger(TAG).e("在重试黑名单里面 url=$url item=$item")
                    return true
                }
            }
        }
        return false
    }

    private fun refreshBlackList(mRetryBlackList: String): List<String> {
        var blackList: List<String> = ArrayList()
        try {
            if (mRetryBlackList.isNotEmpty()) {
                // TypeToken keeps the generic List type that erasure would drop, so Gson builds a
                // list of strings.
                val type = object : TypeToken<List<String?>?>() {}.type
                blackList = gson.fromJson<List<String>>(mRetryBlackList, type)
            }
        } catch (e: Throwable) {
            // Parse errors are swallowed, and the empty list means no URL counts as blacklisted.
            e.printStackTrace()
        }

        return blackList
    }
}
