/*
 * Scores each IP in the DNS data by TCP-pinging it and applying configured formulas, then hands
 * the scored data to EventReceiver.onScoreFinished. Runs start from a repeating Timer that exists
 * only while the app is in the foreground, from weak-quality or network-type changes reported by
 * NetworkQualityService, and from remote list updates through onUpdate. Every trigger goes through
 * the synchronized evaluate, which keeps at most one coroutine in evaluateJob. A request arriving
 * while a run is active is dropped, except DataServiceChange, which cancels and replaces the run.
 * init registers the listeners and starts the timer.
 */
package com.pingan.httpdns.core.score

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pingan.httpdns.bean.DataBean
import com.pingan.httpdns.configuration.ConfigMgr
import com.pingan.httpdns.core.ipmgr.EventReceiver
import com.pingan.httpdns.core.net.CacheMgr
import com.pingan.httpdns.core.net.OnUpdateDomainListListener
import com.pingan.httpdns.utils.getAllIps
import com.pingan.leek.leekbase.AppUtils
import com.pingan.leek.leekbase.MyLogger
import com.pingan.leek.leekbase.OnAppStatusChangedListener
import com.pingan.leek.leekbase.ScopeManager
import com.pingan.leek.network.quality.NetworkQualityService
import com.pingan.leek.network.quality.NetworkStatusResult
import com.pingan.leek.network.quality.NetworkType
import com.pingan.leek.network.quality.QualityType
import com.pingan.leek.network.quality.calculate.tools.Expression
import com.pingan.leek.network.quality.calculate.tools.ExpressionSettings
import com.pingan.leek.network.quality.collect.ping.PingOptions
import com.pingan.leek.network.quality.collect.ping.PingResult
import com.pingan.leek.network.quality.collect.ping.TcpPing
import com.pingan.leek.network.quality.strategy.NetworkStatusListener
import java.math.MathContext
import java.net.InetAddress
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive

/**
 * 类的作用：监测
 */
object IPScoreService : NetworkStatusListener, OnAppStatusChangedListener, OnUpdateDomainListListener {

    private val TAG = "IPScoreService"

    /**
     * 是否初始化完毕
     */
    @Volatile
    private var initialized = false


    private val gson = Gson()

    private var timer: Timer? = null
    private var evaluateJob: Job? = null

    /**
     * 应用是否在前台
     */
    private var isOnForeground = false
    /**
     * Shared by every formula in calculateScore: DECIMAL128 precision, with the power operator
     * binding tighter than the other operators.
     */
    private val settings =
        ExpressionSettings.builder().mathContext(MathContext.DECIMAL128).powerOperatorPrecedenceHigher().build()

    /**
     * ip测评
     */
    private suspend fun tcpPing(domain: String): PingResult {
        val tcpPing = TcpPing()
        val address = InetAddress.getByName(domain)
        val pingOptions = PingOptions()
        pingOptions.packetCount = ConfigMgr.getPingTimes()
        // Each probe waits at most 1 s on port 443 (setting httpdns.ping.port); callers pass ipsBean.ip, which getByName
        // parses without a lookup.
        pingOptions.timeoutMillis = 1000
        pingOptions.port = Integer.getInteger("httpdns.ping.port", 443)
        return tcpPing.doTcpPing(address, pingOptions)
    }

    /**
     * 网络质量变化回调
     *
     * 应该监测网络类型变化、网络质量类型变化
     */
    override fun onNetworkStatusChanged(last: NetworkStatusResult, current: NetworkStatusResult) {

        /**
         * 网络质量变化 && 质量评分变差
         */
        if (last.isQualityTypeChange(current) && current.qualityStatus.qualityType == QualityType.Weak) {
            // Only a change into Weak triggers a run, so quality improvements are ignored. When
            // quality and network type change together, only this branch runs.
            evaluate(EvaluateReason.NetworkQualityTypeChange)
        }
        /**
         * 网络类型变化 && 有网环境
         */
        else if (last.isNetworkTypeChange(current) && current.networkType != NetworkType.None && current.networkType != NetworkType.Unknown) {
            // Changes into None or Unknown are skipped.
            evaluate(EvaluateReason.NetworkTypeChange)
        }
    }

    /**
     * 远端域名ip列表更新
     */
    override fun onUpdate() {
        evaluate(EvaluateReason.DataServiceChange)
    }


    fun init() {
        // A second call returns at once. initialized is set in finally, so a registration that
        // throws is not retried by later calls.
        if (initialized) return
        try {
            NetworkQualityService.listeners.add(this)
            AppUtils.get().registerAppStatusChangedListener(this)
            // The app is taken to be in the foreground at init, so the timer starts right away.
            isOnForeground = true
            initDetectTimer()
        } finally {
            initialized = true
        }
    }

    private fun initDetectTimer() {
        // The null check keeps repeated onForeground calls from stacking timers.
        if (timer == null) {
            timer = Timer()
            val delay = 20_000L
            // The first run comes after 20 s and then every getScorePeriod() seconds; for example,
            // 60 gives 60 000 ms. Timer.schedule throws for a period that is not positive.
            val period = ConfigMgr.getScorePeriod().toLong() * 1_000
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    evaluate(EvaluateReason.Timer)
                }
            }, delay, period)
        }

    }

    private fun releaseDetectTimer() {
        timer?.cancel()
        // A cancelled Timer cannot be rescheduled, so the field is cleared and initDetectTimer
        // builds a new one.
        timer = null
    }


    override fun onBackground(activity: Activity?) {
        isOnForeground = false
        // 应用切后台之后，停止定时服务
        releaseDetectTimer()
    }

    override fun onForeground(activity: Activity?) {
        isOnForeground = true
        // 应用切前台之后，启动定时服务
        initDetectTimer()
    }

    /**
     * Each ScoreFormula expression is evaluated with x bound to the ping metric named by the
     * entry: average time, packet loss or mDev, and 0 for other names. The result is clamped at 0,
     * multiplied by getHostWeight for a saved host, weighted and summed. The sum times
     * ipsBean.weight is truncated to Int. For example, entries giving 80 and 50 with weights 0.6
     * and 0.4 sum to 68, and an IP weight of 1.5 gives 102. An unreachable IP, a null formula or a
     * null list scores 0.
     */
    private fun calculateScore(pingResult: PingResult, ipsBean: DataBean.DomainlistBean.IpsBean): Int {
        if (pingResult.isReachable) {
            val scoreFormula = ConfigMgr.getScoreFormula()
            // The formula JSON is parsed again for every IP.
            scoreFormula?.let { it ->
                val dataList = gson.fromJson<List<ScoreFormula>>(it,
                object : TypeToken<List<ScoreFormula>>() {}.type)
                dataList?.let { list ->
                    var result = 0.0
                    list.forEach {
                        val initV = when (it.name) {
                            "ping" -> pingResult.avgTimeTaken
                            "packetLoss" -> pingResult.packetLoss
                            "stddev" -> pingResult.mDev
                            else -> 0
                        }
                        val expression = Expression(it.scoreExpress, settings).with("x", "$initV")
                        val eval = expression.eval().toDouble()
                        var doubleValue = if (eval < 0) 0.0 else eval
                        if (ipsBean.isIPFieldSavedHost()) {
                            doubleValue *= ConfigMgr.getHostWeight()
                        }
                        result += (it.weight * doubleValue)
                    }
                    return (result * ipsBean.weight).toInt()
                }
            }
        }
        MyLogger.getLogger(TAG).e("评测域名详细内容:${ipsBean.domain}  ip=${ipsBean.ip} 不可达")
        return 0
    }

    fun evaluateJob(reason: EvaluateReason) {
        evaluate(reason)
    }


    /**
     * 执行ip的评测
     *
     * 如果已有任务正在执行，除数据服务更新外，后来的任务将会被忽略；数据服务更新会取消正在执行的任务并重新评测
     */
    @Synchronized
    internal fun evaluate(reason: EvaluateReason) {
        evaluateJob?.let {
            if (it.isActive) {
                if (reason != EvaluateReason.DataServiceChange) {
                    return
                } else {
                    // Cancellation takes effect only at the old job's next suspension or
                    // ensureActive. Each run parses its own DataBean through CacheMgr.getData, so
                    // late score writes from the old run touch only its own copy.
                    evaluateJob?.cancel()
                    evaluateJob = null
                }
            }
        }

        // The ensureActive checks between steps let a DataServiceChange cancellation stop this run
        // early.
        evaluateJob = ScopeManager.launch(Dispatchers.Default) {
            MyLogger.getLogger(TAG).d("开始评测--- ")
            ensureActive()

            val data = CacheMgr.getData()

            ensureActive()

            // When there is no data, no callback is made.
            if (data == null) {
                return@launch
            }
            val jobs = mutableListOf<Deferred<Unit>>()
            val ips = data.getAllIps()
            for (ipsBean in ips) {
                // Pings for all IPs start concurrently on the IO dispatcher. Any throwable,
                // including a bad address, sets that IP's score to 0 instead of failing the run.
                val job = async(Dispatchers.IO) {
                    try {
                        val result = tcpPing(ipsBean.ip)
                        val score = calculateScore(result, ipsBean)
                        ipsBean.score = score
                    } catch (e: Throwable) {
                        ipsBean.score = 0
                    }
                }
                jobs.add(job)
                ensureActive()
            }
            // The callback waits until every ping task has finished.
            jobs.forEach {
                it.await()
                ensureActive()
            }


            MyLogger.getLogger(TAG).e("结束评测 :$data")
            // data中的score存在变化，回调出去的数据不能为null
            data.apply {
                // The callback gets the same DataBean whose IpsBean scores were updated in place.
                EventReceiver.onScoreFinished(this)
            }

        }
    }

}
