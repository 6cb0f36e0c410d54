/*
 * Checks the download-speed sampler against a byte counter the test controls. A Robolectric shadow
 * replaces the traffic statistics so received bytes are set by hand, and the sampler's private
 * handler looper is advanced in simulated time instead of waiting. The singleton is cleared first
 * so each run gets a fresh instance and its own thread.
 */
package com.pingan.networkmonitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.TrafficStats;
import android.os.HandlerThread;
import com.pingan.networkmonitor.MonitorTestSupport;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiUtilsTest.Traffic.class)
public class WifiUtilsTest {

    /** Received bytes that the test sets (the default shadow says per-uid stats are unsupported). */
    @Implements(TrafficStats.class)
    public static class Traffic {
        /**
         * Kilobytes reported by both shadowed counters, each multiplied by 1024 to give bytes.
         */
        static volatile long rxKb;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rxKb * 1024;
        }

        @Implementation
        protected static long getTotalRxBytes() {
            return rxKb * 1024;
        }
    }

    @Test
    public void samplesReceivedBytesEveryTwoSeconds() throws Exception {
        MonitorTestSupport.setStatic(WifiUtils.class, "sInstance", null);
        WifiUtils wifi = WifiUtils.getInstance();
        // The thread field is private, so it is reached by reflection; idling its looper runs the
        // posted samples at the simulated times.
        Field thread = WifiUtils.class.getDeclaredField("mHandlerThread");
        thread.setAccessible(true);
        ShadowLooper looper = shadowOf(((HandlerThread) thread.get(wifi)).getLooper());
        Traffic.rxKb = 1000;
        wifi.start();
        // The first reading only sets a baseline, so the speed shows 0 KB/s with no decimals.
        looper.idleFor(Duration.ofMillis(500));
        assertEquals("0 KB/s", wifi.getNetWorkSpeek());

        // A short real pause lets wall-clock time pass before the 300 KB rise is sampled; the
        // result must be a positive rate with two decimals.
        Thread.sleep(20);
        Traffic.rxKb = 1300;
        looper.idleFor(Duration.ofMillis(500));
        String first = wifi.getNetWorkSpeek();
        assertTrue(first, first.matches("[1-9]\\d*\\.\\d{2} KB/s"));

        // The reading holds between samples and changes only when the next two-second tick runs;
        // with no bytes received since, it drops to 0.00 KB/s.
        looper.idleFor(Duration.ofMillis(1900));
        assertEquals(first, wifi.getNetWorkSpeek());
        looper.idleFor(Duration.ofMillis(100));
        assertEquals("nothing received since", "0.00 KB/s", wifi.getNetWorkSpeek());
        wifi.destroy();
    }
}
