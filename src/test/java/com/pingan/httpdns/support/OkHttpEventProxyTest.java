/*
 * Checks that OkHttpEventProxy forwards each OkHttp event to all its listeners in list order, even
 * when an earlier listener throws. One client makes a successful call to the local hello server,
 * then a call to an address with no server. The recorded sequence of both calls is then compared
 * in full.
 */
package com.pingan.httpdns.support;

import static org.junit.Assert.assertEquals;

import com.pingan.httpdns.DnsTestSupport;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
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

@RunWith(RobolectricTestRunner.class)
public class OkHttpEventProxyTest {
    /**
     * Both recorders append here, so the list keeps the interleaved order in which the proxy
     * delivered the events.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    private class Recorder extends EventListener {
        final String name;
        final boolean fails;

        Recorder(String name, boolean fails) {
            this.name = name;
            this.fails = fails;
        }

        void record(String event) {
            seen.add(name + ":" + event);
            // Recorder a throws after recording, so b's entry right behind each of a's shows the
            // proxy carried on.
            if (fails) throw new IllegalStateException(event);
        }

        @Override public void callStart(Call call) { record("callStart"); }
        @Override public void connectStart(Call call, InetSocketAddress address, Proxy proxy) { record("connectStart"); }
        @Override public void responseHeadersEnd(Call call, Response response) { record("responseHeadersEnd"); }
        @Override public void callEnd(Call call) { record("callEnd"); }
        @Override public void callFailed(Call call, IOException ioe) { record("callFailed"); }
    }

    @Test
    public void everyListenerGetsEveryEventInOrderThoughOneThrows() throws Exception {
        HttpServer server = DnsTestSupport.helloServer();
        // The proxy is the client's only event listener, so every recorded event passed through
        // it.
        OkHttpClient client = new OkHttpClient.Builder()
                .eventListener(new OkHttpEventProxy(Arrays.asList(new Recorder("a", true), new Recorder("b", false))))
                .build();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The hello server answers with the host and port it was reached on.
            assertEquals("hello 127.0.0.1:" + server.getAddress().getPort(), response.body().string());
        }
        server.stop(0);
        try { // nothing listens on 127.0.0.2
            client.newCall(new Request.Builder().url(url.replace("127.0.0.1", "127.0.0.2")).build()).execute();
        } catch (IOException expected) {
        }
        // The failed call has no responseHeadersEnd and ends in callFailed instead of callEnd.
        assertEquals(Arrays.asList("a:callStart", "b:callStart", "a:connectStart", "b:connectStart",
                "a:responseHeadersEnd", "b:responseHeadersEnd", "a:callEnd", "b:callEnd",
                "a:callStart", "b:callStart", "a:connectStart", "b:connectStart", "a:callFailed", "b:callFailed"), seen);
    }
}
