/*
 * Loads monitoring switches from the EpeckerNetworkMonitor remote config namespace and keeps them
 * as cached booleans. initService reads the four switches on its first call only; later calls do
 * nothing. Before that call the getters return defaults: true for the main monitor and false for
 * the other three. getAnalyseFunctionEnable instead asks the provider on every call and returns
 * its default when no provider was loaded.
 */
package com.pingan.networkmonitor.core

import com.pingan.artemis.Artemis
import com.pingan.artemis.DataProvider
import com.pingan.leek.leekbase.MyLogger

object MRemoteConfig {
    private const val TAG = "MRemoteConfig"

    private const val NAMESPACE = "EpeckerNetworkMonitor"

    private const val PRD = "prd"
    private const val STG = "stg"

    private const val MAIN_MONITOR_ENABLE = "mainMonitorEnable"

    private const val MONITOR_ENABLE = "monitorEnable"

    private const val ANALYSE_ENABLE = "analyseEnable"

    private const val ERROR_MONITOR_ENABLE = "errorMonitorEnable"

    private var services: DataProvider? = null

    private var mainMonitorEnable: Boolean = true
    private var monitorEnable: Boolean = false
    private var errorMonitorEnable: Boolean = false
    private var analyseEnable: Boolean = false

    fun initService() {
        // The null check makes this a one-time load, so the four cached flags ignore remote
        // changes made after it.
        if (services == null) {
            services = Artemis.getData(NAMESPACE)
            // The cast throws ClassCastException if the stored value is not a Boolean.
            mainMonitorEnable = services!!.getValue(
                MAIN_MONITOR_ENABLE,
                true
            ) as Boolean
            MyLogger.getLogger(TAG).d("Artemis## $MAIN_MONITOR_ENABLE=$mainMonitorEnable")
            monitorEnable = services!!.getValue(
                MONITOR_ENABLE,
                false
            ) as Boolean
            MyLogger.getLogger(TAG).d("Artemis## $MONITOR_ENABLE=$monitorEnable")
            errorMonitorEnable = services!!.getValue(
                ERROR_MONITOR_ENABLE,
                false
            ) as Boolean
            MyLogger.getLogger(TAG).d("Artemis## $ERROR_MONITOR_ENABLE=$errorMonitorEnable")
            analyseEnable = services!!.getValue(
                ANALYSE_ENABLE,
                false
            ) as Boolean
            MyLogger.getLogger(TAG).d("Artemis## $ANALYSE_ENABLE=$analyseEnable")
        }
    }

    fun isMainMonitorEnable(): Boolean {
        return mainMonitorEnable
    }

    fun isMonitorEnable(): Boolean {
        return monitorEnable
    }

    fun isErrorMonitorEnable(): Boolean {
        return errorMonitorEnable
    }

    fun isAnalyseEnable(): Boolean {
        return analyseEnable
    }

    fun getAnalyseFunctionEnable(key: String, defaultValue: Boolean): Boolean {
        return if (services != null) {
            // Read from the provider on every call instead of cached, unlike the four switches
            // above.
            services!!.getValue(key, defaultValue) as Boolean
        } else defaultValue
    }
}
