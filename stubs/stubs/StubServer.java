/*
 * Answers from a fixed table of three ad units and one fixed config for any publisher id, on a
 * free loopback port, keeping every request; only the exact paths /ad and /config get real
 * answers, any other path, or one with a query, gets 200 and an empty JSON object, and an unknown
 * unit gets 200 with the error only in the body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's servers (an ad service that can't be had here): a small HTTP server on
 * 127.0.0.1 that answers from what each request carries and keeps every request it received.
 * Point the SDK at it with the system property dortanex.server.url set to {@link #url()}.
 */
public final class StubServer {

    /** The ad units it knows: unit id, ad type, price, number of extra ads announced. */
    private static final String[][] UNITS = {
            {"interstitial-main", "1", "0.42", "0"},
            {"interstitial-triple", "1", "0.30", "2"},
            {"rewarded-main", "3", "0.85", "0"},
    };

    /** One request as received: method, path with its query, and body. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on this path (query left out), oldest first. */
    public List<Received> received(String path) {
        List<Received> matching = new ArrayList<>();
        synchronized (received) {
            for (Received request : received) {
                if (request.path.split("\\?")[0].equals(path)) {
                    matching.add(request);
                }
            }
        }
        return matching;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().toString();
        received.add(new Received(exchange.getRequestMethod(), path, body));
        String answer = "{}";
        int status = 200;
        try {
            if (path.equals("/ad")) {
                answer = answerAd(new JSONObject(body));
            } else if (path.equals("/config")) {
                answer = answerConfig(new JSONObject(body).optString("id"));
            }
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            answer = "{\"error\":{\"message\":\"Bad request\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The mediation config for a publisher: the SDK's versions, and no version rules for others. */
    private String answerConfig(String publisherId) throws JSONException {
        if (publisherId.isEmpty()) {
            throw new IllegalArgumentException("no publisher id");
        }
        return new JSONObject()
                .put("publisherID", publisherId)
                .put("latestVersion", "1.3.6")
                .put("minVersion", "1.0.0")
                .put("adapters", new JSONObject())
                .toString();
    }

    private String answerAd(JSONObject request) throws JSONException {
        String unitId = request.optString("unitID");
        for (String[] unit : UNITS) {
            if (unit[0].equals(unitId)) {
                String requestId = UUID.randomUUID().toString();
                // An extra ad's request (one with an extra value) announces no further ads.
                int adCount = request.has("extra") ? 0 : Integer.parseInt(unit[3]);
                return new JSONObject()
                        .put("requestID", requestId)
                        .put("adType", Integer.parseInt(unit[1]))
                        .put("price", Double.parseDouble(unit[2]))
                        .put("adCount", adCount)
                        .put("html", "<html><body><a href=\"" + url() + "/landing?unit=" + unitId + "\">Ad of "
                                + unitId + "</a></body></html>")
                        .put("viewUrl", url() + "/view?id=" + requestId)
                        .put("clickUrl", url() + "/click?id=" + requestId)
                        .toString();
            }
        }
        return new JSONObject().put("error", new JSONObject().put("message", "Unknown unit " + unitId)).toString();
    }
}
