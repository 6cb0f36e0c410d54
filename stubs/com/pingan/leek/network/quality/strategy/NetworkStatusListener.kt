// Stand-in for the Leek network-quality SDK's change listener.
package com.pingan.leek.network.quality.strategy

import com.pingan.leek.network.quality.NetworkStatusResult

interface NetworkStatusListener {
    fun onNetworkStatusChanged(last: NetworkStatusResult, current: NetworkStatusResult)
}
