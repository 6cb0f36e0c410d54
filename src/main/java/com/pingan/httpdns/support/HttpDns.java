/*
 * Supplies OkHttp with a DNS resolver that first asks HttpDnsApi for an address for the host and
 * falls back to the platform resolver (Dns.SYSTEM) when that yields nothing or fails. The class
 * holds no state between lookups, so one instance can be shared by a client.
 */
package com.pingan.httpdns.support;

import android.util.Log;

import com.pingan.httpdns.core.ipmgr.HttpDnsApi;
import com.pingan.httpdns.core.ipmgr.IIPApi;
import com.pingan.leek.leekbase.MyLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDns implements Dns {

    private static final Dns SYSTEM = Dns.SYSTEM;
    private final String TAG = HttpDns.class.getName();
    // http-dns客户端
    @Override public List<InetAddress> lookup(String host) throws UnknownHostException {
        try {
            IIPApi ip = HttpDnsApi.INSTANCE.getIP(host);
            // A null result from HttpDnsApi, or a null or empty address string, skips the try
            // block's return and ends in the system lookup below.
            String ipAdr = (ip != null ? ip.getIP() : "");
            if (ipAdr != null && !"".equals(ipAdr)) {
                // The address text from HttpDnsApi goes through InetAddress.getAllByName, so a
                // malformed value throws UnknownHostException and is caught below.
                InetAddress[] ips = InetAddress.getAllByName(ipAdr);
                return Arrays.asList(ips);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            MyLogger.getLogger(TAG).e("dns 寻址 url 不合法:" + e.getMessage() + " 堆栈:::\n" + Log.getStackTraceString(e));
        }
        MyLogger.getLogger(TAG).e(host + " degrade! Use SYSTEM.lookup !!");
        // http-dns 无法解析时，降级调用 Dns.SYSTEM.lookup
        return SYSTEM.lookup(host);
    }


}
