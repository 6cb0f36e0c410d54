/*
 * Checks IPScoreService. onUpdate probes each address of the list, scores it with the remote
 * scoreFormula, reports one result per address and hands the best address to IpMgr.
 * onNetworkStatusChanged rescores only for some changes. Scoring runs asynchronously, so the tests
 * wait on the report count kept by DnsTestSupport.
 */
package com.pingan.httpdns.core.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pingan.httpdns.DnsTestSupport;
import com.pingan.httpdns.core.ipmgr.IpMgr;
import com.pingan.leek.network.quality.NetworkStatusResult;
import com.pingan.leek.network.quality.NetworkType;
import com.pingan.leek.network.quality.QualityStatus;
import com.pingan.leek.network.quality.QualityType;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IPScoreServiceTest {

    @After
    public void tearDown() {
        DnsTestSupport.tearDown();
    }

    @Test
    public void listChangeProbesEachAddressScoresByFormulaAndPicksTheBest() throws Exception {
        // ping term below 0 counts 0; loss term 100*(1-0)*0.5 = 50; times the IP weight; the host entry also
        // times hostWeight 0.9: 50*0.9*0.9 = 40.5 -> 40
        DnsTestSupport.setUp("{'leekHttpDnsEnable':true,'syncRemoteIPListEnable':true,'scoreFormula':'["
                + "{\\'name\\':\\'ping\\',\\'scoreExpress\\':\\'x-100000\\',\\'weight\\':1},"
                + "{\\'name\\':\\'packetLoss\\',\\'scoreExpress\\':\\'100*(1-x)\\',\\'weight\\':0.5}]'}");
        int before = DnsTestSupport.reports();
        IPScoreService.INSTANCE.onUpdate();
        DnsTestSupport.await(() -> DnsTestSupport.reports() >= before + 3);
        // Same loss term as the host entry: 50 times the IP weight 0.5 gives 25.
        assertTrue(DnsTestSupport.reported("'ip':'127.0.0.1','weight':0.5,'score':25"));
        assertTrue(DnsTestSupport.reported("'ip':'127.0.0.2','weight':1.0,'score':0"));
        assertTrue(DnsTestSupport.reported("'ip':'localhost','weight':0.9,'score':40"));
        // The host entry scored highest (40), so IpMgr hands it out once scoring has finished.
        DnsTestSupport.await(() -> "localhost".equals(IpMgr.INSTANCE.getIp("localhost").getIP()));
    }

    @Test
    public void weakQualityAndNetworkTypeChangesRescore() throws Exception {
        DnsTestSupport.setUp(DnsTestSupport.ON);
        NetworkStatusResult wifi = status(NetworkType.Wifi, QualityType.Good);
        // Staying on Wifi with Normal quality, or dropping to no network, must not rescore. Weak
        // quality, or a move from Wifi to 4G, must.
        rescores(false, wifi, status(NetworkType.Wifi, QualityType.Normal));
        rescores(false, wifi, status(NetworkType.None, QualityType.Good));
        rescores(true, wifi, status(NetworkType.Wifi, QualityType.Weak));
        rescores(true, wifi, status(NetworkType.Mobile4G, QualityType.Good));
    }

    private static NetworkStatusResult status(NetworkType type, QualityType quality) {
        return new NetworkStatusResult(type, new QualityStatus(quality, 0), 0.0);
    }

    private static void rescores(boolean expected, NetworkStatusResult last, NetworkStatusResult current)
            throws Exception {
        int before = DnsTestSupport.reports();
        IPScoreService.INSTANCE.onNetworkStatusChanged(last, current);
        if (expected) {
            DnsTestSupport.await(() -> DnsTestSupport.reports() >= before + 3);
        }
        // Waits beyond the await so that a late extra report would still be counted. For the
        // no-rescore cases this is the only wait.
        Thread.sleep(300);
        assertEquals(expected ? before + 3 : before, DnsTestSupport.reports());
    }
}
