// Stand-in for the Leek SDK's TCP ping: packetCount timed TCP connects to address:port, each bounded by
// timeoutMillis; average and standard deviation of the successful ones, and the share that failed.
package com.pingan.leek.network.quality.collect.ping

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.math.sqrt

class TcpPing {
    fun doTcpPing(address: InetAddress, options: PingOptions): PingResult {
        val times = ArrayList<Double>()
        repeat(options.packetCount) {
            val start = System.nanoTime()
            try {
                Socket().use { it.connect(InetSocketAddress(address, options.port), options.timeoutMillis) }
                times.add((System.nanoTime() - start) / 1e6)
            } catch (e: Exception) {
            }
        }
        val count = options.packetCount.coerceAtLeast(1)
        val avg = if (times.isEmpty()) 0.0 else times.average()
        val dev = if (times.isEmpty()) 0.0 else sqrt(times.sumOf { (it - avg) * (it - avg) } / times.size)
        return PingResult(times.isNotEmpty(), round(avg), round((count - times.size).toDouble() / count), round(dev))
    }

    // Three decimals keep the numbers in plain notation for the formula engine.
    private fun round(v: Double) = Math.round(v * 1000) / 1000.0
}
