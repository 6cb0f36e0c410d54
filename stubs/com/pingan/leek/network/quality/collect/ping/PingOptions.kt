// Stand-in for the Leek SDK's ping options.
package com.pingan.leek.network.quality.collect.ping

class PingOptions {
    var packetCount = 3
    var timeoutMillis = 1000
    var port = 443
}
