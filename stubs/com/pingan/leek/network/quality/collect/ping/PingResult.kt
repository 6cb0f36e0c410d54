// Stand-in for the Leek SDK's ping result: times in ms, packetLoss as the failed share (0..1).
package com.pingan.leek.network.quality.collect.ping

data class PingResult(val isReachable: Boolean, val avgTimeTaken: Double, val packetLoss: Double, val mDev: Double)
