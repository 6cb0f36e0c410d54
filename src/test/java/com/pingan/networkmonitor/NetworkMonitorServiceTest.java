/*
 * Checks NetworkMonitorService against NetworkQualityService updates. onCreate registers the
 * service as a quality listener and, only when mainMonitorEnable is on, a connectivity broadcast
 * receiver. Each update that changes the network type or quality records one event per changed
 * part. Because NetworkQualityService.listeners is static, each test first removes services left
 * by earlier tests, then sends an update to set the last status.
 */
package com.pingan.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import com.pingan.leek.network.quality.NetworkQualityService;
import com.pingan.leek.network.quality.NetworkStatusResult;
import com.pingan.leek.network.quality.NetworkType;
import com.pingan.leek.network.quality.QualityStatus;
import com.pingan.leek.network.quality.QualityType;
import com.pingan.linden.EventRecorder;
import com.pingan.linden.event.auto.NetworkQualityStatusChangeEvent;
import com.pingan.linden.event.auto.NetworkTypeChangeEvent;
import com.pingan.networkmonitor.core.MRemoteConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorServiceTest {

    private static NetworkStatusResult status(NetworkType type, QualityType quality, double speed) {
        return new NetworkStatusResult(type, new QualityStatus(quality, 0), speed);
    }

    @Test
    public void onCreateStartsObserverAndRecordsTypeAndQualityChanges() throws Exception {
        MonitorTestSupport.configure("{\"mainMonitorEnable\":true}");
        // Drops services registered by earlier tests, so only the new one records events.
        NetworkQualityService.listeners.removeIf(l -> l instanceof NetworkMonitorService);
        // Sets the last status before the service exists, so its first events compare against Wifi
        // Good.
        NetworkQualityService.update(status(NetworkType.Wifi, QualityType.Good, 1));
        new NetworkMonitorService().onCreate();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

        NetworkQualityService.update(status(NetworkType.Mobile4G, QualityType.Weak, 12.5));
        // Type and quality both changed, so there are two events: the type change first, then the
        // quality change.
        assertEquals(2, EventRecorder.inserted.size());
        NetworkTypeChangeEvent type = (NetworkTypeChangeEvent) EventRecorder.inserted.get(0);
        assertEquals("Wifi", type.getLast());
        assertEquals("Mobile4G", type.getCurrent());
        // The speed of the current status is recorded as a string.
        assertEquals("12.5", type.getSpeed());
        NetworkQualityStatusChangeEvent quality = (NetworkQualityStatusChangeEvent) EventRecorder.inserted.get(1);
        assertTrue(quality.getLast().contains("Good") && quality.getCurrent().contains("Weak"));

        // Only the speed changed, and the service records no event for that.
        NetworkQualityService.update(status(NetworkType.Mobile4G, QualityType.Weak, 3));
        assertEquals("no change, no event", 2, EventRecorder.inserted.size());
    }

    @Test
    public void mainMonitorOffStillListensAndConfigIsReadOnce() throws Exception {
        MonitorTestSupport.configure("{\"mainMonitorEnable\":false}");
        NetworkQualityService.listeners.removeIf(l -> l instanceof NetworkMonitorService);
        NetworkQualityService.update(status(NetworkType.Wifi, QualityType.Good, 1));
        // Changed after configure read the config. onCreate does not read it again, so main
        // monitoring stays off.
        com.pingan.artemis.Artemis.putData("EpeckerNetworkMonitor", "{\"mainMonitorEnable\":true}");
        new NetworkMonitorService().onCreate();
        assertFalse(MRemoteConfig.INSTANCE.isMainMonitorEnable());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

        NetworkQualityService.update(status(NetworkType.Ethernet, QualityType.Good, 1));
        // Even with main monitoring off the service still listens and records the type change. The
        // quality is unchanged, so there is only one event.
        assertEquals(1, EventRecorder.inserted.size());
        assertTrue(EventRecorder.inserted.get(0) instanceof NetworkTypeChangeEvent);
    }
}
