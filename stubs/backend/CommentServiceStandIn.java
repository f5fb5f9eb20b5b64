// Stand-in for the comment service that backend.BackendClient talks to (the real one cannot be
// had): a small HTTP server on loopback. It receives the forms posted to /board, checks their
// security key the way BackendClient makes it, keeps them, and answers /version with the version
// it was started with. Point the app at it with BackendClient.serverUrl.setValue(baseUrl()).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CommentServiceStandIn {

    private final HttpServer server;
    private final int versionCode;
    private final String versionName;
    private final List<Map<String, String>> received = new ArrayList<>();

    public CommentServiceStandIn(int versionCode, String versionName) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/board", this::board);
        server.createContext("/version", this::version);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    private void board(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String expected = BackendClient.createSecurityKey(String.valueOf(form.get("requestId")),
                new String[]{form.get("appId"), form.get("appVersion"), form.get("osVersion")});
        if (!expected.equals(form.get("securityKey"))) {
            answer(exchange, 403, "bad security key");
            return;
        }
        synchronized (this) {
            received.add(form);
        }
        answer(exchange, 200, "{\"result\":\"ok\",\"count\":" + received().size() + "}");
    }

    private void version(HttpExchange exchange) throws IOException {
        answer(exchange, 200, "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionName + "\"}");
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
