/*
 * Keeps a sliding window of recent request events and turns it into per-statistic counts for
 * DataAnalyse. Each enqueued event is handled in a block offered to ScopeManager's channel. The
 * block drops events older than 30 seconds and, once five or more remain, recounts every statistic
 * over the whole window. Statistics come from a built-in JSON list, each giving a name, a URL
 * regex and a counting method. Their total, count and serial fields are reset on each pass, so
 * getStatisticsByName reads the values from the most recent pass.
 */
package com.pingan.networkmonitor.core

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pingan.leek.leekbase.ScopeManager
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent
import java.util.ArrayList
import java.util.LinkedList
import java.util.regex.Pattern

private const val DEFAULT_STATISTICS =
    """[
{
"name": "condition1",
"regex": "^.*(getSystemDateTime\\.do|finger-certificate\\.do|patternCertificate-dev\\.do).*${'$'}",
"method": "failureSerialCount"
},
{
"name": "condition2",
"regex": ".*acme\\.example.*${'$'}",
"method": "failureRate"
},
{
"name": "condition3",
"regex": "^((?!acme\\.example).)*${'$'}",
"method": "successRate"
}
]"""

object DataStatistics {

    private val gson = Gson()

    private val statisticsBeans =
        try {
            gson.fromJson<ArrayList<StatisticsBean>>(
                DEFAULT_STATISTICS,
                object : TypeToken<ArrayList<StatisticsBean>>() {

                }.type
            )
        } catch (e: Throwable) {
            ArrayList()
        }

    /**
     * Holds events in the order they were enqueued; the head is the oldest.
     */
    private var linkedList = LinkedList<EpeckerNetworkMonitorDataEvent>()

    /**
     * Scans the list by name and returns -1 when no statistic matches, including when parsing left
     * the list empty.
     */
    fun getStatisticsByName(name: String): Float {
        statisticsBeans.forEach {
            if (it.name == name) {
                return it.value
            }
        }
        return -1F
    }

    fun enqueue(record: EpeckerNetworkMonitorDataEvent) {
        ScopeManager.offerToChannel(quiet = false, networkTimeout = 2_000) {
            // Checked for each event, so events that arrive while analysis is off never enter the
            // window.
            if (!MRemoteConfig.isAnalyseEnable()) {
                return@offerToChannel
            }
            linkedList.offer(record)
            // Drop records that ended more than 30 seconds ago
            while (linkedList.isNotEmpty()) {
                val oldest = linkedList.peek()
                // An event that ended 30 000 ms ago stays and one that ended 30 001 ms ago is
                // dropped. Only the head is checked, so an old event behind a newer head stays in
                // the window.
                if (oldest == null || System.currentTimeMillis() - oldest.endTime <= 30_000) {
                    break
                }
                linkedList.poll()
            }
            // A window of fewer than five events skips counting and analysis.
            if (linkedList.size < 5) {
                return@offerToChannel
            }
            statisticsBeans.forEach {
                it.total = 0
                it.count = 0
                it.serial = true
            }
            linkedList.forEach { event ->
                statisticsBeans.forEach { statisticsBean ->
                    val regex = statisticsBean.regex
                    // Pattern.matches needs the whole URL to match, and one event can count toward
                    // several statistics.
                    if (Pattern.matches(regex, event.requestUrl)) {
                        statisticsBean.total++
                        when (statisticsBean.method) {
                            "successRate" -> {
                                if (event.isClientSuccess()) {
                                    statisticsBean.count++
                                }
                            }
                            "successCount" -> {
                                if (event.isClientSuccess()) {
                                    statisticsBean.count++
                                }
                            }
                            "failureSerialCount" -> {
                                // serial turns false at the first success in window order, so
                                // count is the number of failures before that success; for
                                // example, fail, fail, success, fail gives 2.
                                if (event.isClientSuccess()) {
                                    statisticsBean.serial = false
                                }
                                if (statisticsBean.serial && !event.isClientSuccess()) {
                                    statisticsBean.count++
                                }
                            }
                            "failureCount" -> {
                                if (!event.isClientSuccess()) {
                                    statisticsBean.count++
                                }
                            }
                            "failureRate" -> {
                                if (!event.isClientSuccess()) {
                                    statisticsBean.count++
                                }
                            }
                        }
                    }
                }
            }
            DataAnalyse.analyse(statisticsBeans)
        }
    }

}
