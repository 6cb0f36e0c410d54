/*
 * Checks HttpDns.lookup. A host in IpMgr's scored data resolves to its best address, and a literal
 * address passes through unchanged. With leekHttpDnsEnable off, the system resolver answers
 * instead.
 */
package com.pingan.httpdns.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pingan.httpdns.DnsTestSupport;
import com.pingan.httpdns.core.ipmgr.IpMgr;
import java.net.InetAddress;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {

    @After
    public void tearDown() {
        DnsTestSupport.tearDown();
    }

    @Test
    public void listedHostGetsItsBestAddressOthersGoToTheSystemResolver() throws Exception {
        DnsTestSupport.setUp(DnsTestSupport.ON);
        IpMgr.INSTANCE.onScoreFinished(DnsTestSupport.data(
                "{'domainlist':[{'domain':'localhost','ips':[{'ip':'127.0.0.3','score':20},{'ip':'127.0.0.4','score':70}]}]}"));
        HttpDns dns = new HttpDns();
        assertEquals("127.0.0.4", dns.lookup("localhost").get(0).getHostAddress());
        assertEquals("127.0.0.7", dns.lookup("127.0.0.7").get(0).getHostAddress());

        // Changing the config on the same instance is enough, so lookup reads the switch on each
        // call.
        DnsTestSupport.config("{'leekHttpDnsEnable':false}");
        InetAddress system = dns.lookup("localhost").get(0);
        // localhost still resolves to a loopback address, just not the scored one.
        assertTrue(system.isLoopbackAddress() && !"127.0.0.4".equals(system.getHostAddress()));
    }
}
