package com.pingan.networkmonitor.utils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.pingan.leek.leekbase.AppUtils
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale
import java.util.TimeZone

/**
 * The device's own address, kept up to date on connectivity changes once [init] ran, and what the
 * device knows of its network (operator, country), region setting, time zone and last location.
 */
object ClientIPObserver {

    @Volatile
    private var clientIP: String? = null
    private var registeredOn: Context? = null
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            clientIP = readAddress()
        }
    }

    fun init() {
        clientIP = readAddress()
        val app = AppUtils.get().application ?: return
        if (registeredOn !== app) {
            app.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            registeredOn = app
        }
    }

    /** The address of an interface that is up, neither loopback nor link-local, IPv4 first; "" offline. */
    fun getClientIP(): String = clientIP ?: readAddress().also { clientIP = it }

    private fun readAddress(): String = runCatching {
        val addresses = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .filter { !it.isLoopbackAddress && !it.isLinkLocalAddress }
        (addresses.firstOrNull { it is Inet4Address } ?: addresses.firstOrNull())
            ?.hostAddress?.substringBefore('%').orEmpty()
    }.getOrDefault("")

    private fun telephony() =
        AppUtils.get().application?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    /** MCC+MNC of the network the phone is registered on; "" without one. */
    fun getOperatorCode(): String = telephony()?.networkOperator.orEmpty()

    /** ISO country of the registered network, else of the SIM, else of the region setting. */
    fun getClientCountry(): String =
        listOf(telephony()?.networkCountryIso, telephony()?.simCountryIso, getRegionCode())
            .firstOrNull { !it.isNullOrEmpty() }.orEmpty().uppercase(Locale.ROOT)

    /** The area of the time zone id ("Asia" of "Asia/Shanghai"); "" for ids without one. */
    fun getClientRegion(): String = getClientTimeZone().let { if (it.contains('/')) it.substringBefore('/') else "" }

    /** The city of the time zone id ("Shanghai" of "Asia/Shanghai"); "" for ids without one. */
    fun getClientCity(): String =
        getClientTimeZone().let { if (it.contains('/')) it.substringAfterLast('/').replace('_', ' ') else "" }

    fun getClientTimeZone(): String = TimeZone.getDefault().id

    /** The device's region setting, e.g. "CN". */
    fun getRegionCode(): String = Locale.getDefault().country

    fun getClientLongitude(): String = lastLocation()?.longitude?.toString().orEmpty()

    fun getClientLatitude(): String = lastLocation()?.latitude?.toString().orEmpty()

    /** The newest last-known fix of any enabled provider, only when location access is granted. */
    private fun lastLocation(): Location? = runCatching {
        val app = AppUtils.get().application ?: return null
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { app.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }.getOrNull()
}
