package com.pingan.networkmonitor.utils

/**
 * Literal IPv4 address check, without a name lookup (IPv6: com.pingan.httpdns.utils.IPUtils).
 */
object Utils {

    private val IPV4 = Regex("""((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)""")

    fun isIPV4Address(addr: String?): Boolean = addr != null && IPV4.matches(addr)
}
