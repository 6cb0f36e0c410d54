/*
 * Drives HttpDnsApi's failure bookkeeping over an IpMgr seeded from scores. bind() takes the
 * address handed out for localhost and links a fresh call id to the request id, and the address to
 * that call. onFail and onSuccess later use those links to find the address to charge or clear.
 * The tests check retries against retryCount, replacement after continuousFailTimes failures in a
 * row, which failures are charged, and how scores order the addresses.
 */
package com.pingan.httpdns.core.ipmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pingan.catlog.core.CatLogMgr;
import com.pingan.httpdns.DnsTestSupport;
import com.pingan.httpdns.utils.ErrorCodeException;
import com.pingan.httpdns.utils.IPUtils;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.UUID;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsApiTest {
    private static final String URL = "https://localhost/api";

    @After
    public void tearDown() {
        DnsTestSupport.tearDown();
    }

    /** Starts the maps from scores as a scoring would: 127.0.0.2 best, then the host entry, then 127.0.0.1. */
    private static void scored() {
        IpMgr.INSTANCE.onScoreFinished(DnsTestSupport.data("{'domainlist':[{'domain':'localhost','ips':["
                + "{'ip':'127.0.0.2','score':90,'domain':'localhost'},{'ip':'localhost','score':80,'domain':'localhost'},"
                + "{'ip':'127.0.0.1','score':50,'domain':'localhost'}]}]}"));
    }

    /** Binds a new call of the request to the address HTTP-DNS hands out, as the host's event listener does. */
    private static IIPApi bind(String requestId) {
        IIPApi ip = HttpDnsApi.INSTANCE.getIP("localhost");
        String callId = UUID.randomUUID().toString();
        // Without these links onFail has no address to charge, as the unbound request in the
        // second test shows.
        HttpDnsApi.INSTANCE.saveCallId2RequestId(callId, requestId);
        HttpDnsApi.INSTANCE.saveIP2Call2Request(ip.getIP(), callId);
        return ip;
    }

    @Test
    public void failingAddressIsChargedRetriedThenReplacedAndSuccessResetsIt() throws Exception {
        // retryCount 2 lets onFail allow two retries of r1, and continuousFailTimes 2 replaces an
        // address on its second failure in a row.
        DnsTestSupport.setUp("{'leekHttpDnsEnable':true,'syncRemoteIPListEnable':true,'retryCount':2,'continuousFailTimes':2}");
        scored();
        assertEquals("127.0.0.2", bind("r1").getIP());
        assertTrue(HttpDnsApi.INSTANCE.onFail(URL, "r1", new ConnectException()));
        // One failure is below continuousFailTimes, so the best-scored address is still handed
        // out.
        assertEquals("127.0.0.2", bind("r1").getIP());
        // Counted before the second failure, so the reports of the scoring that failure starts can
        // be awaited.
        int reports = DnsTestSupport.reports();
        assertTrue(HttpDnsApi.INSTANCE.onFail(URL, "r1", new ConnectException()));
        // second failure in a row: a new scoring starts, the unfailed host entry takes over (before and after it)
        IPApi next = (IPApi) bind("r1");
        assertEquals("localhost", next.getIP());
        DnsTestSupport.await(() -> DnsTestSupport.reports() > reports);
        assertFalse(HttpDnsApi.INSTANCE.onFail(URL, "r1", new ConnectException())); // retry budget spent
        // The third failure is still charged to the new address, although no retry is left.
        assertEquals(1, next.getIpsBean().getFailCounter());
        HttpDnsApi.INSTANCE.onSuccess("r1");
        // onSuccess clears the counter of the address bound to the request and logs a success
        // record whose message is the host.
        assertEquals(0, next.getIpsBean().getFailCounter());
        DnsTestSupport.await(() -> CatLogMgr.records.stream().anyMatch(
                r -> r.getType().equals("Android.httpdns.success") && r.getMessage().equals("localhost")));
    }

    @Test
    public void onlyBoundNetworkFailuresOutsideTheBlackListAreCharged() throws Exception {
        DnsTestSupport.setUp("{'leekHttpDnsEnable':true,'syncRemoteIPListEnable':true,'retryCount':5,"
                + "'continuousFailTimes':9,'retryBlackList':'[\\'/pay\\']'}");
        scored();
        IPApi ip = (IPApi) bind("r2");
        assertFalse(HttpDnsApi.INSTANCE.onFail("https://localhost/pay/1", "r2", new ConnectException()));
        // A plain IOException is not treated as a network failure, so it is not charged.
        assertFalse(HttpDnsApi.INSTANCE.onFail(URL, "r2", new IOException("closed")));
        assertFalse(HttpDnsApi.INSTANCE.onFail(URL, "unbound", new ConnectException()));
        assertEquals(0, ip.getIpsBean().getFailCounter());

        Exception[] errors = {new SocketTimeoutException(), new ConnectException(), new ConnectTimeoutException(),
                new UnknownHostException(), new SocketException(), new ErrorCodeException("bad")};
        int[] codes = {-1001, -1002, -1003, -1004, -1101, -1103};
        for (int i = 0; i < errors.length; i++) {
            String request = "e" + i;
            bind(request);
            // Each failure uses its own request id, bound just above, and a distinct URL. The test
            // pairs each exception with the error code its report must carry.
            assertTrue(HttpDnsApi.INSTANCE.onFail(URL + i, request, errors[i]));
            String fragment = "'success':'false','errorCode':" + codes[i];
            DnsTestSupport.await(() -> DnsTestSupport.reported(fragment));
        }
        assertEquals(errors.length, ip.getIpsBean().getFailCounter());
    }

    @Test
    public void zeroScoresAndUnusableIpv6AreDroppedAndTheBestLeadsTheRest() {
        IpMgr.INSTANCE.onScoreFinished(DnsTestSupport.data("{'domainlist':[{'domain':'localhost','ips':["
                + "{'ip':'127.0.0.5','score':0},{'ip':'127.0.0.6','score':30},{'ip':'[2001:db8::1]','score':99},"
                + "{'ip':'127.0.0.7','score':60}]}]}"));
        String best = IPUtils.phoneExIpIsV6() ? "[2001:db8::1]" : "127.0.0.7";
        assertEquals(best, IpMgr.INSTANCE.getIp("localhost").getIP());
        assertEquals(null, IpMgr.INSTANCE.getIp("other.example"));
    }
}
