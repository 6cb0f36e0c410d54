// Stand-in for the Leek network-quality SDK's service: holds the current status; update() (the SDK's
// measurement, or a run) sets a new one and tells every listener the last and the current status.
package com.pingan.leek.network.quality

import com.pingan.leek.network.quality.strategy.NetworkStatusListener
import java.util.concurrent.CopyOnWriteArrayList

object NetworkQualityService {
    @JvmField
    val listeners = CopyOnWriteArrayList<NetworkStatusListener>()

    @Volatile
    private var current = NetworkStatusResult()

    @JvmStatic
    fun getCurrentQualityStatus(): QualityStatus = current.qualityStatus

    @JvmStatic
    fun update(result: NetworkStatusResult) {
        val last = current
        current = result
        listeners.forEach { it.onNetworkStatusChanged(last, result) }
    }
}
