// Stand-in for the HTTP-DNS list server that UrlProvider names: serves the list a run sets, on 127.0.0.1.
package com.pingan.httpdns.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class DnsListServer implements AutoCloseable {
    public static final String PATH = "/brcp/front/all/httpdns/get/httpdns.getDnsV3";

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String list;

    public DnsListServer(String list) throws IOException {
        this.list = list;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> {
            requests.incrementAndGet();
            byte[] body = this.list.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void setList(String list) {
        this.list = list;
    }

    public int requests() {
        return requests.get();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
