// Stand-in for the login-init server that MyPlatformApi.oauth names: on 127.0.0.1, it answers a
// POST with {"requestId"} and a token it was told of with a fresh authInfo for that request.
package com.utils.commonchoosefile.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginInitServer implements AutoCloseable {
    public static final String PATH = "/xyxlx/meituan/userLoginInit";

    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** authInfo handed out, by requestId. */
    public final Map<String, String> issued = new ConcurrentHashMap<>();

    public LoginInitServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, exchange -> {
            JSONObject answer = new JSONObject();
            int status = 200;
            try {
                String user = users.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                String requestId = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).optString("requestId");
                if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                } else if (user == null || requestId.isEmpty()) {
                    answer.put("success", false).put("message", user == null ? "invalid token" : "no requestId");
                } else {
                    String authInfo = user + ":" + UUID.randomUUID();
                    issued.put(requestId, authInfo);
                    answer.put("success", true).put("result", new JSONObject().put("authInfo", authInfo).toString());
                }
            } catch (Exception e) {
                status = 400;
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Lets requests carrying this token sign in as userid. */
    public LoginInitServer addUser(String token, String userid) {
        users.put(token, userid);
        return this;
    }

    /** The base for the emop.loginInitBase setting. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/xyxlx/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
