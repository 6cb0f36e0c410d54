/*
 * Checks that PollingDnsIpManager.poll fetches the list from the server named by URL_PROPERTY and
 * stores it in shared preferences under the key CacheMgr reads. It also checks that the init
 * callback runs and poll returns true only when the fetched list differs from the stored one.
 */
package com.pingan.httpdns.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jfyk.storage.sp.SharedPreferencesUtil;
import com.pingan.httpdns.DnsTestSupport;
import com.pingan.httpdns.server.DnsListServer;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PollingDnsIpManagerTest {

    private static String stored() {
        // The raw stored list, or the empty string when nothing was stored.
        return SharedPreferencesUtil.getStringVal("HTTP_DNS_SP_NAME", "DNS_IP_MAP_KEY", "");
    }

    @Test
    public void fetchesStoresWhereCacheMgrReadsAndTellsOnlyChanges() throws Exception {
        // Differs from the cached LIST in one address, so the first poll counts as a change.
        String list2 = DnsTestSupport.LIST.replace("127.0.0.2", "127.0.0.3");
        try (DnsListServer server = new DnsListServer(list2)) {
            System.setProperty(PollingDnsIpManager.URL_PROPERTY, server.url());
            DnsTestSupport.setUp(DnsTestSupport.ON);
            AtomicInteger updates = new AtomicInteger();
            PollingDnsIpManager.getInstance().init(updates::incrementAndGet);
            PollingDnsIpManager.getInstance().poll();
            DnsTestSupport.await(() -> updates.get() == 1);
            assertEquals(list2, stored());
            assertEquals("127.0.0.3", CacheMgr.INSTANCE.getData().getDomainlist().get(0).getIps().get(1).getIp());

            // Polling the same list again reports no change.
            assertFalse(PollingDnsIpManager.getInstance().poll());
            server.setList("{\"domainlist\":[],\"version\":\"2\"}");
            // A list with no domains is not reported as a change either.
            assertFalse(PollingDnsIpManager.getInstance().poll());
            server.setList(DnsTestSupport.LIST);
            assertTrue(PollingDnsIpManager.getInstance().poll());
            assertEquals(2, updates.get());
            assertEquals(DnsTestSupport.LIST, stored());
        }
    }
}
