/*
 * Keeps a rough download-speed string for the app, refreshed every two seconds on a dedicated
 * HandlerThread. The singleton's constructor starts the thread. start() queues two messages: an
 * init message at 500 ms that records a baseline byte count and timestamp, and the first
 * measurement at 1 s. Each measurement then reschedules itself 2 s later. getNetSpeed compares the
 * current received-KB total with the last baseline and then moves the baseline forward. Callers
 * read the latest string through getNetWorkSpeek, and destroy stops the loop.
 */
package com.pingan.networkmonitor.utils;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.pingan.leek.leekbase.AppUtils;

/**
 * 把wifi相关的信息放在这里
 */
public class WifiUtils {

    /**
     * The message codes only route work inside this class's Handler. MSG_WIFI repeats and
     * MSG_WIFI_INIT runs once per start().
     */
    private static final int MSG_WIFI = 3;
    private static final int MSG_WIFI_INIT = 4;

    // 上次读的总的接收量（KB）
    private long lastTotalRxBytes = 0;
    // 上次记录的时间戳
    private long lastTimeStamp = 0;

    /**
     * Holds the last formatted speed. It is written only on the handler thread and is "0 KB/s"
     * until the first measurement finishes.
     */
    private String netWorkSpeek = "0 KB/s";

    private volatile static WifiUtils sInstance;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private WifiUtils() {
        mHandlerThread = new HandlerThread("WifiUtils-thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WIFI) {
                    netWorkSpeek = getNetSpeed();
                    // The next sample is scheduled only after the current one is computed, so
                    // samples are about 2 s apart plus processing time.
                    mHandler.sendEmptyMessageDelayed(MSG_WIFI, 2 * 1000);
                } else if (msg.what == MSG_WIFI_INIT) {
                    startRxBytes();
                }
            }
        };
    }

    public void start() {
        if (mHandler == null) {
            return;
        }
        // The measurement is delayed past the 500 ms init message so that a baseline exists before
        // the first difference is taken.
        mHandler.sendEmptyMessageDelayed(MSG_WIFI, 1 * 1000);
        mHandler.sendEmptyMessageDelayed(MSG_WIFI_INIT, 500);
    }

    public static WifiUtils getInstance() {
        if (sInstance == null) {
            synchronized (WifiUtils.class) {
                if (sInstance == null) {
                    sInstance = new WifiUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取本机所有应用接收的数据量，单位 KB
     */
    private long getTotalRxBytes() {
        // Without an Application, or when per-UID stats are unsupported, this returns 0.
        // getNetSpeed treats 0 as "0 KB/s" without touching its baseline.
        if (AppUtils.get().getApplication() == null)
            return 0;

        return TrafficStats.getUidRxBytes(AppUtils.get().getApplication().getApplicationInfo().uid)
                == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    private String getNetSpeed() {
        try {
            long start = getTotalRxBytes();
            if (start <= 0) {
                return "0 KB/s";
            }

            long end = System.currentTimeMillis();
            // If two samples fall in the same millisecond, the method returns early instead of
            // dividing by zero.
            if (end - lastTimeStamp == 0) {
                return "0 KB/s";
            }

            // 两次接收量之差
            long diffBytes = start - lastTotalRxBytes;
            // 时间差
            long diffTime = end - lastTimeStamp;
            long[] result = new long[2];
            // Example: 301 KB over 2000 ms gives 301000 / 2000 = 150, and hundredths 50, so the
            // result is "150.50 KB/s".
            result[0] = diffBytes * 1000 / diffTime;
            result[1] = (diffBytes * 1000) % diffTime * 100 / diffTime;

            lastTimeStamp = end;
            lastTotalRxBytes = start;

            // Adding 100 pads the hundredths to two digits. For example, 5 becomes "105", and
            // substring(1) gives "05", so the text reads "150.05".
            String remainMaxTwo = String.valueOf(100 + result[1]).substring(1);
            return result[0] + "." + remainMaxTwo + " KB/s";
        } catch (Exception e) {
            e.printStackTrace();
            return "0 KB/s";
        }
    }

    public String getNetWorkSpeek() {
        return netWorkSpeek;
    }

    private void startRxBytes() {
        try {
            lastTotalRxBytes = getTotalRxBytes();
            lastTimeStamp = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After destroy, mHandler is null, so a later start() on the same singleton returns at once
     * without scheduling anything.
     */
    public void destroy() {
        if (mHandlerThread != null)
            mHandlerThread.quit();
        if (mHandler != null)
            mHandler.removeCallbacks(null);
        mHandlerThread = null;
        mHandler = null;
    }
}
