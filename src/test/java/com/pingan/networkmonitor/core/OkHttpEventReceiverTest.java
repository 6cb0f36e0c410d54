/*
 * Checks OkHttpEventReceiver, the OkHttp event listener that turns each call into an
 * EpeckerNetworkMonitorDataEvent, plus an EpeckerNetworkErrorMonitorDataEvent for failures,
 * recorded through EventRecorder. Each test runs a loopback HTTP server whose /status/N path
 * answers with code N and a five-byte body. The client's resolver maps .test names to loopback.
 * The tests read EventRecorder.inserted in order, and the config given to
 * MonitorTestSupport.configure decides which events are recorded and which channels are on.
 */
package com.pingan.networkmonitor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pingan.linden.EventRecorder;
import com.pingan.linden.event.auto.EpeckerNetworkErrorMonitorDataEvent;
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent;
import com.pingan.networkmonitor.MonitorTestSupport;
import com.pingan.networkmonitor.utils.MonitorSettings;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.TimeZone;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpEventReceiverTest {
    private static final String ALL_ON = "{\"mainMonitorEnable\":true,\"monitorEnable\":true,\"errorMonitorEnable\":true}";
    private HttpServer server;
    private int port;
    private OkHttpClient client;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            int code = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
            ex.getRequestBody().readAllBytes();
            // The declared length 5 matches the "hello" body, which the first test expects as the
            // response body length.
            ex.sendResponseHeaders(code, 5);
            ex.getResponseBody().write("hello".getBytes());
            ex.close();
        });
        server.start();
        port = server.getAddress().getPort();
        // Names ending in .test resolve to loopback, as a resolver handing out one address would.
        Dns dns = host -> host.endsWith(".test")
                ? Collections.singletonList(InetAddress.getLoopbackAddress()) : Dns.SYSTEM.lookup(host);
        // The receiver is attached as the client's event listener, so each call below passes its
        // events to it.
        client = new OkHttpClient.Builder().dns(dns).eventListener(new OkHttpEventReceiver()).build();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String call(Request.Builder request) throws IOException {
        try (Response r = client.newCall(request.build()).execute()) {
            return r.body().string();
        }
    }

    private static EpeckerNetworkMonitorDataEvent event(int i) {
        return (EpeckerNetworkMonitorDataEvent) EventRecorder.inserted.get(i);
    }

    @Test
    public void recordsEachCallWithItsTimeline() throws Exception {
        MonitorTestSupport.configure(ALL_ON);
        // Upper case and an encoded space in the path show how the recorded path is normalised.
        String url = "http://127.0.0.1:" + port + "/API/Get%20Info?x=1";
        call(new Request.Builder().url(url).header("x-g-rid", "rid-1").header("x-g-vid", "vid-9")
                .header("Referer", "file:///android_asset/h5_js/page/index.html")
                .post(RequestBody.create(MediaType.get("text/plain"), "abc")));

        assertEquals(1, EventRecorder.inserted.size());
        EpeckerNetworkMonitorDataEvent e = event(0);
        assertEquals(url, e.getRequestUrl());
        assertEquals("http", e.getUrlScheme());
        assertEquals("127.0.0.1", e.getUrlHost());
        // The recorded path is lower-cased and decoded, while the request URL is kept as sent.
        assertEquals("/api/get info", e.getUrlPath());
        assertEquals("rid-1", e.getRequestId());
        // The page id comes from the Referer header, without its leading file and asset-folder
        // part.
        assertEquals("/page/index.html", e.getPageId());
        assertEquals("vid-9", e.getExtras().get("x-g-vid"));
        // Only the length of the network id is fixed, so only that is checked.
        assertEquals(6, e.getNetworkId().length());
        assertEquals(200, e.getStatusCode());
        assertEquals("HTTP/1.1", e.getHttpVersion());
        assertEquals("127.0.0.1", e.getIp());
        // Three request bytes for "abc" and five response bytes for "hello".
        assertEquals(3, e.getRequestBodyDataLength());
        assertEquals(5, e.getResponseBodyDataLength());
        assertEquals(TimeZone.getDefault().getID(), e.getClientTimeZone());
        long[] timeline = {e.getStartTime(), e.getDnsStartTimestamp(), e.getDnsEndTimestamp(),
                e.getConnectStartTimestamp(), e.getConnectEndTimestamp(), e.getRequestHeadersStartTimestamp(),
                e.getRequestBodyEndTimestamp(), e.getResponseHeadersStartTimestamp(),
                e.getResponseBodyEndTimestamp(), e.getEndTime()};
        // Each phase timestamp is positive and no earlier than the one before, from call start
        // through DNS, connect, request and response to the end.
        for (int i = 1; i < timeline.length; i++) {
            assertTrue("phase " + i, timeline[i - 1] > 0 && timeline[i - 1] <= timeline[i]);
        }
        assertTrue(EventRecorder.INSTANCE.isLindenEventChannelOn(e.getEventName()));
    }

    @Test
    public void clientFailuresAndIoFailuresAlsoInsertAnErrorEvent() throws Exception {
        MonitorTestSupport.configure("{\"mainMonitorEnable\":true}");
        call(new Request.Builder().url("http://127.0.0.1:" + port + "/status/404"));
        // With only the main switch on, a 404 yields the error event first and then the normal
        // event, both for the same URL.
        assertEquals(2, EventRecorder.inserted.size());
        EpeckerNetworkErrorMonitorDataEvent error = (EpeckerNetworkErrorMonitorDataEvent) event(0);
        assertEquals(404, error.getStatusCode());
        assertEquals(event(1).getRequestUrl(), error.getRequestUrl());
        // Under this config the error event is recorded, but neither channel is on for it.
        assertFalse(EventRecorder.INSTANCE.isLoganEventChannelOn(error.getEventName()));
        assertFalse(EventRecorder.INSTANCE.isLindenEventChannelOn(error.getEventName()));

        int closed;
        // Binding and then closing a socket yields a loopback port with nothing listening, so the
        // next call fails to connect.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        try {
            call(new Request.Builder().url("http://127.0.0.1:" + closed + "/"));
        } catch (IOException expected) {
        }
        // A connection failure also yields both events. The normal one carries -1002 and a
        // non-empty error message.
        assertEquals(4, EventRecorder.inserted.size());
        assertTrue(event(2) instanceof EpeckerNetworkErrorMonitorDataEvent);
        assertEquals(-1002, event(3).getStatusCode());
        assertFalse(event(3).getErrorMsg().isEmpty());
    }

    @Test
    public void hostRulesAndMonitorSwitch() throws Exception {
        MonitorTestSupport.configure(ALL_ON);
        call(new Request.Builder().url("http://api.rsb.test:" + port + "/"));
        call(new Request.Builder().url("http://api.other.test:" + port + "/"));
        client = client.newBuilder().addNetworkInterceptor(chain -> {
            // MonitorSettings.setUrlHost on the call overrides the host that the event records.
            MonitorSettings.INSTANCE.setUrlHost("edge.example", chain.call());
            return chain.proceed(chain.request());
        }).build();
        call(new Request.Builder().url("http://api.rsb.test:" + port + "/"));
        // api.rsb.test is recorded under the address it resolved to, with its name kept as origin
        // host, while api.other.test keeps its name.
        assertEquals("127.0.0.1", event(0).getUrlHost());
        assertEquals("api.rsb.test", event(0).getOriginHost());
        assertEquals("api.other.test", event(1).getUrlHost());
        assertEquals("edge.example", event(2).getUrlHost());

        // With mainMonitorEnable off no event is recorded, even for a 500.
        MonitorTestSupport.configure("{\"mainMonitorEnable\":false}");
        call(new Request.Builder().url("http://127.0.0.1:" + port + "/status/500"));
        assertTrue(EventRecorder.inserted.isEmpty());
    }
}
