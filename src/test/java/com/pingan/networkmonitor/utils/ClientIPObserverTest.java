/*
 * Checks that the client-info singleton reads its IP, mobile operator, country, time-zone-derived
 * region and city, and last known GPS position from the simulated device. Each value is driven
 * through an Android shadow or the JVM default time zone and read back at call time. The test
 * changes the process-wide default zone, so the zone captured at construction is restored after
 * each test to keep other tests independent.
 */
package com.pingan.networkmonitor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientIPObserverTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so restore
     * can put the original back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void clientFieldsComeFromTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ClientIPObserver o = ClientIPObserver.INSTANCE;
        o.init();
        String ip = o.getClientIP();
        // The address may be empty when none is found; otherwise it must parse as IPv4 or IPv6,
        // and the next assertion also rules out loopback addresses.
        assertTrue(ip, ip.isEmpty() || Utils.INSTANCE.isIPV4Address(ip) || com.pingan.httpdns.utils.IPUtils.isIPv6Address(ip));
        assertFalse(ip, ip.startsWith("127.") || ip.equals("::1"));

        // Operator and country are read from the telephony shadow when asked, so values set after
        // init still show; the country ISO comes back upper-cased, cn to CN.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("46001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("cn");
        assertEquals("46001", o.getOperatorCode());
        assertEquals("CN", o.getClientCountry());

        // The test expects the first segment of the zone ID as the region and the last segment,
        // with its underscore turned into a space, as the city; a one-segment ID such as UTC gives
        // an empty city.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"));
        assertEquals("America/Argentina/Buenos_Aires", o.getClientTimeZone());
        assertEquals("America", o.getClientRegion());
        assertEquals("Buenos Aires", o.getClientCity());
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("", o.getClientCity());

        LocationManager lm = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // GPS is enabled and holds a current fix, yet the latitude stays empty until coarse
        // location permission is granted; after that both coordinates come back as their decimal
        // strings, 31.25 and 121.5.
        assertEquals("without permission", "", o.getClientLatitude());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("31.25", o.getClientLatitude());
        assertEquals("121.5", o.getClientLongitude());
    }
}
