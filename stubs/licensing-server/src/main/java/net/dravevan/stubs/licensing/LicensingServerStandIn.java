/*
 * Stand-in for the licensing server (not a licensing server): it answers the health check GET /status and refuses
 * every licence request under /api/v2/ as a licence that does not exist (approval code DENIED, reason
 * LICENSE_NOT_FOUND). It never approves. GET /api/v2/version/latest answers the version, address and description
 * given at start (404 when none were given). Every request is printed.
 * Start: java -jar licensing-server.jar [port [version address description]] (default 8083, localhost only).
 */
package net.dravevan.stubs.licensing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicensingServerStandIn {

    private static final Pattern LICENSE_KEY = Pattern.compile("\"licenseKey\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|null)");

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final String[] latestVersion;

    /**
     * @param latestVersion nothing, or the latest version's number, address and description
     */
    public LicensingServerStandIn(int port, String... latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/status", exchange -> {
            System.out.println("Licensing request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            reply(exchange, 200, "{\"status\":\"OK\"}");
        });
        server.createContext("/api/v2/", this::refuse);
    }

    public static void main(String[] args) throws IOException {
        LicensingServerStandIn standIn = new LicensingServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8083,
                Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        standIn.start();
        System.out.println("Licensing server stand-in refusing every licence on http://localhost:" + standIn.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The licence requests received so far, each as "path body".
     */
    public List<String> getRequests() {
        return requests;
    }

    private void refuse(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("Licensing request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request);
        if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/api/v2/version/latest")
                && latestVersion.length == 3) {
            reply(exchange, 200, "{\"version\":" + json(latestVersion[0]) + ",\"url\":" + json(latestVersion[1])
                    + ",\"description\":" + json(latestVersion[2]) + "}");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 404, "{}");
            return;
        }
        requests.add(exchange.getRequestURI().getPath() + " " + request);
        Matcher key = LICENSE_KEY.matcher(request);
        reply(exchange, 200, "{\"approvalCode\":\"DENIED\",\"denialReason\":\"LICENSE_NOT_FOUND\",\"licenseKey\":"
                + (key.find() ? key.group(1) : "null") + "}");
    }

    private static String json(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
