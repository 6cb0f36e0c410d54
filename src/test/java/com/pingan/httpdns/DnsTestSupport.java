package com.pingan.httpdns;

import com.blankj.utilcode.util.GsonUtils;
import com.jfyk.storage.sp.SharedPreferencesUtil;
import com.pingan.artemis.Artemis;
import com.pingan.httpdns.bean.DataBean;
import com.pingan.httpdns.configuration.ConfigMgr;
import com.pingan.httpdns.core.score.IPScoreService;
import com.pingan.leek.network.quality.NetworkQualityService;
import com.pingan.lindenreporter.core.LindenReporter;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the HTTP-DNS tests; the service's singletons keep their state across tests in one JVM. */
public final class DnsTestSupport {
    /** A list on loopback: 127.0.0.1 takes probes (the listener below), 127.0.0.2 refuses them. */
    public static final String LIST = q("{'domainlist':[{'domain':'localhost','ips':[{'ip':'127.0.0.1','weight':0.5},"
            + "{'ip':'127.0.0.2','weight':1}]}],'version':'1'}");
    public static final String ON = "{'leekHttpDnsEnable':true,'syncRemoteIPListEnable':true}";
    private static ServerSocket probeListener;

    private DnsTestSupport() {
    }

    /** JSON written with ' for ". */
    public static String q(String json) {
        return json.replace('\'', '"');
    }

    /** Fills the Leek-HttpDns config (Artemis stand-in) and lets ConfigMgr read it. */
    public static void config(String json) {
        Artemis.putData("Leek-HttpDns", q(json));
        ConfigMgr.init();
    }

    /**
     * Config, LIST as the cached remote list, and a probe listener on 127.0.0.1 as the scoring port, so that any
     * scoring a test starts probes only loopback.
     */
    public static synchronized void setUp(String configJson) throws Exception {
        config(configJson);
        SharedPreferencesUtil.setContext(RuntimeEnvironment.getApplication());
        SharedPreferencesUtil.setStringVal("HTTP_DNS_SP_NAME", "DNS_IP_MAP_KEY", LIST);
        if (probeListener == null) {
            probeListener = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        probeListener.accept().close();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }
        System.setProperty("httpdns.ping.port", String.valueOf(probeListener.getLocalPort()));
    }

    /**
     * Stops the scoring timer and network triggers so that nothing scores after the test, and marks the service
     * uninitialized so that the next onCreate starts it anew, whatever test class ran before.
     */
    public static void tearDown() {
        IPScoreService.INSTANCE.onBackground(null);
        NetworkQualityService.listeners.remove(IPScoreService.INSTANCE);
        try {
            java.lang.reflect.Field initialized = IPScoreService.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static DataBean data(String json) {
        return GsonUtils.fromJson(q(json), DataBean.class);
    }

    /** Score reports so far. */
    public static int reports() {
        return (int) LindenReporter.getInstance().getReports().stream().filter(r -> r.contains("LeekHttpDnsIPScore")).count();
    }

    public static boolean reported(String fragment) {
        return LindenReporter.getInstance().getReports().stream().anyMatch(r -> r.contains(q(fragment)));
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** An HTTP server on 127.0.0.1 that answers "hello <Host header>". */
    public static HttpServer helloServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("hello " + ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
