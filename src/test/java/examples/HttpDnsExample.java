package examples;

import com.pingan.artemis.Artemis;
import com.pingan.httpdns.core.HttpDnsLeekService;
import com.pingan.httpdns.core.net.PollingDnsIpManager;
import com.pingan.httpdns.server.DnsListServer;
import com.pingan.httpdns.support.HttpDns;
import com.pingan.httpdns.support.OkHttpEventProxy;
import com.pingan.leek.leekbase.AppUtils;
import com.pingan.lindenreporter.core.LindenReporter;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Leek framework's part for HTTP-DNS: fills the remote config, creates the service and calls onCreate,
 * then makes OkHttp calls resolved by HttpDns. The service answers on 127.0.0.3 only; the list server names
 * 127.0.0.2 (refuses) and 127.0.0.3 for localhost, which the system resolves to 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsExample {

    @Test
    public void run() throws Exception {
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.3", 0), 0);
        service.createContext("/", ex -> {
            byte[] body = ("hello from " + ex.getLocalAddress().getAddress().getHostAddress()).getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        service.start();
        // Port 0 asks for a free port; the real one is read back and reused for both the URL and
        // the ping probe.
        int port = service.getAddress().getPort();
        String list = "{\"domainlist\":[{\"domain\":\"localhost\",\"ips\":[{\"ip\":\"127.0.0.2\",\"weight\":1},"
                + "{\"ip\":\"127.0.0.3\",\"weight\":0.8}]}],\"version\":\"example-1\"}";
        try (DnsListServer listServer = new DnsListServer(list)) {
            System.setProperty(PollingDnsIpManager.URL_PROPERTY, listServer.url());
            System.setProperty("httpdns.ping.port", String.valueOf(port));
            AppUtils.get().init(RuntimeEnvironment.getApplication());
            // The event proxy forwards to a single listener that prints the addresses each lookup
            // produced.
            OkHttpClient client = new OkHttpClient.Builder().dns(new HttpDns())
                    .eventListener(new OkHttpEventProxy(Collections.singletonList(new EventListener() {
                        @Override
                        public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
                            System.out.println("  " + domainName + " resolved to " + addresses);
                        }
                    }))).build();
            String url = "http://localhost:" + port + "/";

            System.out.println("== service switched off");
            // The remote config is written before each onCreate, and a new service is created each
            // time so it reads the current value.
            Artemis.putData("Leek-HttpDns", "{\"leekHttpDnsEnable\":false}");
            new HttpDnsLeekService().onCreate();
            call(client, url);

            System.out.println("== service switched on, list from " + listServer.url());
            Artemis.putData("Leek-HttpDns", "{\"leekHttpDnsEnable\":true,\"syncRemoteIPListEnable\":true}");
            new HttpDnsLeekService().onCreate();
            List<String> reports = LindenReporter.getInstance().getReports();
            // Waits up to ten seconds, checking every 50 ms, for three reports. It rereads the
            // size of the same list object, so it ends early only if that list grows in place; the
            // extra 200 ms lets late reports land before printing.
            for (long end = System.currentTimeMillis() + 10_000; reports.size() < 3 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            Thread.sleep(200);
            reports.forEach(r -> System.out.println("  reported " + r));
            call(client, url);
        } finally {
            service.stop(0);
        }
    }

    /**
     * Prints the status and body, or the exception, and never throws, so a failed first call does
     * not stop the run.
     */
    private static void call(OkHttpClient client, String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            System.out.println("  GET " + url + " -> " + response.code() + " " + response.body().string());
        } catch (Exception e) {
            System.out.println("  GET " + url + " failed: " + e);
        }
    }
}
