/*
 * Plays the Leek framework's part for the network monitor. It enables the monitor through remote
 * config, creates the service, and makes three calls on loopback through an OkHttp client whose
 * events go to OkHttpEventReceiver: one succeeds, one gets a 404 and one hits a closed port. After
 * a network quality update, it prints every event the recorder holds, expanding monitor events
 * field by field.
 */
package examples;

import com.pingan.artemis.Artemis;
import com.pingan.httpdns.support.OkHttpEventProxy;
import com.pingan.leek.network.quality.NetworkQualityService;
import com.pingan.leek.network.quality.NetworkStatusResult;
import com.pingan.leek.network.quality.NetworkType;
import com.pingan.leek.network.quality.QualityStatus;
import com.pingan.leek.network.quality.QualityType;
import com.pingan.linden.EventRecorder;
import com.pingan.linden.event.LindenEvent;
import com.pingan.linden.event.auto.EpeckerNetworkMonitorDataEvent;
import com.pingan.networkmonitor.NetworkMonitorService;
import com.pingan.networkmonitor.core.OkHttpEventReceiver;
import com.pingan.networkmonitor.core.OkHttpEventReceiverKt;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Does the Leek framework's part for the network monitor, then records real calls on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorExample {

    @Test
    public void run() throws Exception {
        // All four monitor switches are on before onCreate so the service starts with them set.
        Artemis.putData("EpeckerNetworkMonitor",
                "{\"mainMonitorEnable\":true,\"monitorEnable\":true,\"errorMonitorEnable\":true,\"analyseEnable\":true}");
        new NetworkMonitorService().onCreate();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"ok\":true}".getBytes();
            // Any path containing "missing" gets 404 with the same body, so the second call
            // produces an HTTP error rather than a connection error.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().contains("missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        int closedPort;
        // The socket takes a free loopback port and try-with-resources closes it at once, so
        // nothing from this code listens there when the third call connects.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .eventListener(new OkHttpEventProxy(Collections.singletonList(new OkHttpEventReceiver()))).build();
        String[] urls = {base + "/app/getSystemDateTime.do", base + "/missing", "http://127.0.0.1:" + closedPort + "/closed"};
        for (String url : urls) {
            // Each request carries an x-g-rid header derived from its URL's hash, which shows up
            // among the recorded fields.
            try (Response r = client.newCall(new Request.Builder().url(url).header("x-g-rid", "rid-" + url.hashCode()).build()).execute()) {
                System.out.println(url + " -> " + r.code() + " " + r.body().string());
            } catch (IOException e) {
                System.out.println(url + " -> " + e);
            }
        }
        server.stop(0);
        // Reports Wifi with good quality, score 90 and 256.0, after the calls, so any quality data
        // in the events reflects this later update.
        NetworkQualityService.update(new NetworkStatusResult(NetworkType.Wifi, new QualityStatus(QualityType.Good, 90), 256.0));

        System.out.println("events recorded:");
        for (LindenEvent e : EventRecorder.inserted) {
            if (e instanceof EpeckerNetworkMonitorDataEvent) {
                EpeckerNetworkMonitorDataEvent m = (EpeckerNetworkMonitorDataEvent) e;
                // DNS and connect costs come from the Kotlin helper functions; total time is the
                // end time minus the start time of the same event.
                System.out.printf("%s status=%d url=%s host=%s path=%s ip=%s %s dns=%dms connect=%dms total=%dms"
                                + " in=%dB client=%s tz=%s error=%s extras=%s%n", m.getEventName(), m.getStatusCode(),
                        m.getRequestUrl(), m.getUrlHost(), m.getUrlPath(), m.getIp(), m.getHttpVersion(),
                        OkHttpEventReceiverKt.getDNSCost(m), OkHttpEventReceiverKt.getConnectCost(m), m.getEndTime() - m.getStartTime(),
                        m.getResponseBodyDataLength(), m.getClientIP(), m.getClientTimeZone(), m.getErrorMsg(), m.getExtras());
            } else {
                System.out.println(e);
            }
        }
    }
}
