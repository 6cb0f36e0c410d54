/*
 * Checks what HttpDnsLeekService.onCreate does under its remote switches. With leekHttpDnsEnable
 * off it hands out no address and the list server sees no request. With it on, IpMgr is seeded
 * from the cached list, IPScoreService joins the network-quality listeners and polling starts. The
 * second test turns remote sync off and expects the built-in list chosen by CommonConfig's
 * product-address flag instead. tearDown resets the state that DnsTestSupport.setUp fills, because
 * the singletons outlive each test.
 */
package com.pingan.httpdns.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jfyk.env.CommonConfig;
import com.pingan.httpdns.DnsTestSupport;
import com.pingan.httpdns.core.ipmgr.HttpDnsApi;
import com.pingan.httpdns.core.ipmgr.IpMgr;
import com.pingan.httpdns.core.net.PollingDnsIpManager;
import com.pingan.httpdns.core.score.IPScoreService;
import com.pingan.httpdns.server.DnsListServer;
import com.pingan.leek.network.quality.NetworkQualityService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsLeekServiceTest {

    @After
    public void tearDown() {
        DnsTestSupport.tearDown();
    }

    @Test
    public void onCreateStopsWhenOffElseSeedsFromCacheAndPolls() throws Exception {
        try (DnsListServer server = new DnsListServer(DnsTestSupport.LIST)) {
            // Set before onCreate, so any polling it starts goes to the local list server.
            System.setProperty(PollingDnsIpManager.URL_PROPERTY, server.url());
            DnsTestSupport.setUp("{'leekHttpDnsEnable':false,'syncRemoteIPListEnable':true}");
            new HttpDnsLeekService().onCreate();
            assertNull(HttpDnsApi.INSTANCE.getIP("localhost"));
            // Polling would run off the test thread, so this wait gives a stray request time to
            // arrive before zero requests are asserted.
            Thread.sleep(200);
            assertEquals(0, server.requests());

            DnsTestSupport.config(DnsTestSupport.ON);
            new HttpDnsLeekService().onCreate();
            // seeded from the cached list, weights as scores: 127.0.0.2 (weight 1) first
            assertEquals("127.0.0.2", IpMgr.INSTANCE.getIp("localhost").getIP());
            assertTrue(NetworkQualityService.listeners.contains(IPScoreService.INSTANCE));
            // Polling starts asynchronously, so the test waits for the first request instead of
            // counting at once.
            DnsTestSupport.await(() -> server.requests() > 0);
        }
    }

    @Test
    public void withoutRemoteListItSeedsTheBuiltInOneOfTheEnvironment() throws Exception {
        DnsTestSupport.setUp("{'leekHttpDnsEnable':true,'syncRemoteIPListEnable':false}");
        CommonConfig.getInstance().setProductAddress(false);
        new HttpDnsLeekService().onCreate();
        assertEquals("203.0.113.1", IpMgr.INSTANCE.getIp("svc-a-stg.example").getIP());
        CommonConfig.getInstance().setProductAddress(true);
        new HttpDnsLeekService().onCreate();
        assertNull(IpMgr.INSTANCE.getIp("svc-a-stg.example"));
        assertEquals("203.0.113.3", IpMgr.INSTANCE.getIp("svc-a.example").getIP());
    }
}
