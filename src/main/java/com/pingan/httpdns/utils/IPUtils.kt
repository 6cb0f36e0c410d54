package com.pingan.httpdns.utils

import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface

object IPUtils {

    /**
     * An IPv6 literal, bracketed ("[2001:db8::1]") or not; host names are never looked up.
     */
    @JvmStatic
    fun isIPv6Address(ip: String?): Boolean {
        val literal = ip?.removeSurrounding("[", "]") ?: return false
        if (!literal.contains(':')) return false
        return try {
            InetAddress.getByName(literal) is Inet6Address
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Whether an up interface holds a global IPv6 address (not loopback, link-local, site-local or
     * unique-local fc00::/7).
     */
    @JvmStatic
    fun phoneExIpIsV6(): Boolean {
        try {
            for (nif in NetworkInterface.getNetworkInterfaces() ?: return false) {
                if (!nif.isUp || nif.isLoopback) continue
                for (address in nif.inetAddresses) {
                    if (address is Inet6Address && !address.isLoopbackAddress && !address.isLinkLocalAddress &&
                        !address.isSiteLocalAddress && (address.address[0].toInt() and 0xfe) != 0xfc
                    ) return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
