package com.pingan.networkmonitor.utils

/**
 * Literal IP address checks; neither does a name lookup.
 */
object Utils {

    private val IPV4 = Regex("""((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)""")

    fun isIPV4Address(addr: String?): Boolean = addr != null && IPV4.matches(addr)

    /**
     * Eight hex groups of 1-4 digits, or fewer with one "::"; the last two may be written as IPv4,
     * and a "%zone" suffix is allowed.
     */
    fun isIPv6Address(addr: String?): Boolean {
        val a = addr?.substringBefore('%') ?: return false
        val halves = a.split("::")
        if (halves.size > 2) return false
        val groups = halves.flatMap { if (it.isEmpty()) emptyList() else it.split(':') }
        val v4Tail = groups.isNotEmpty() && isIPV4Address(groups.last())
        val hex = if (v4Tail) groups.dropLast(1) else groups
        if (!hex.all { g -> g.length in 1..4 && g.all { Character.digit(it, 16) >= 0 } }) return false
        val n = hex.size + if (v4Tail) 2 else 0
        return if (halves.size == 2) n <= 7 else n == 8
    }
}
