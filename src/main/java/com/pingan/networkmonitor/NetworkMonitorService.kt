/*
 * Service that loads remote switches when created and starts Wi-Fi and client-IP observation only
 * when the main monitor switch is on. It registers itself as a network quality listener whatever
 * that switch says. On each status change it compares the previous and current results. It inserts
 * one event for a network type change and another for a quality status change, and both carry the
 * current speed.
 */
package com.pingan.networkmonitor

import com.pingan.leek.LeekBaseService
import com.pingan.leek.leekbase.MyLogger
import com.pingan.leek.network.quality.NetworkQualityService
import com.pingan.leek.network.quality.NetworkStatusResult
import com.pingan.leek.network.quality.strategy.NetworkStatusListener
import com.pingan.linden.event.auto.NetworkQualityStatusChangeEvent
import com.pingan.linden.event.auto.NetworkTypeChangeEvent
import com.pingan.networkmonitor.core.MRemoteConfig
import com.pingan.networkmonitor.utils.ClientIPObserver
import com.pingan.networkmonitor.utils.WifiUtils

class NetworkMonitorService : LeekBaseService(), NetworkStatusListener {

    private val TAG = "NetworkMonitorService"


    override fun onCreate() {
        MyLogger.getLogger(TAG).d("onCreate")
        // initService must run before isMainMonitorEnable, because that flag holds its default of
        // true until the remote values are loaded.
        MRemoteConfig.initService()
        if (MRemoteConfig.isMainMonitorEnable()) {
            WifiUtils.getInstance().start()
            ClientIPObserver.init()
        } else {
            MyLogger.getLogger(TAG).d("apollo config NetworkMonitorService closed!")
        }
        // Registered outside the if, so change events are still recorded when the main monitor is
        // off.
        NetworkQualityService.listeners.add(this)
    }

    override fun onNetworkStatusChanged(
        lastResult: NetworkStatusResult,
        currentResult: NetworkStatusResult
    ) {
        // Any throwable from building or inserting the events is caught here, so it never reaches
        // the quality service that calls this listener.
        try {
            if (currentResult.isNetworkTypeChange(lastResult)) {
                NetworkTypeChangeEvent().apply {
                    last = lastResult.networkType.name
                    current = currentResult.networkType.name
                    speed = currentResult.networkSpeed.toString()
                    insert()
                }
            }
            // Checked separately from the type change, so a single callback can insert both
            // events.
            if (currentResult.isQualityStatusChange(lastResult)) {
                NetworkQualityStatusChangeEvent().apply {
                    last = lastResult.qualityStatus.toString()
                    current = currentResult.qualityStatus.toString()
                    speed = currentResult.networkSpeed.toString()
                    insert()
                }
            }
        } catch (e: Throwable) {
        }
    }
}
