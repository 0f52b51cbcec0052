/*
 * Stand-in for the Pushover API (not Pushover): answers POST /1/messages.json with the form fields token, user,
 * title, message and priority on localhost. A message with an application token, a user key it was started with and
 * a text is accepted ({"status":1,"request":...}); otherwise it answers 400 with status 0 and the errors. Every
 * request is printed.
 * Start: java -jar pushover-server.jar port user-key [user-key ...]
 */
package net.dravevan.stubs.pushover;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushoverServerStandIn {

    private final HttpServer server;
    private final List<String> userKeys;

    public PushoverServerStandIn(int port, String... userKeys) throws IOException {
        this.userKeys = Arrays.asList(userKeys);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/1/messages.json", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PushoverServerStandIn standIn = new PushoverServerStandIn(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        standIn.start();
        System.out.println("Pushover stand-in on http://localhost:" + standIn.getPort() + "/1/messages.json");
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

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("Pushover request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        Map<String, String> form = new HashMap<>();
        for (String parameter : body.split("&")) {
            String[] pair = parameter.split("=", 2);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        List<String> errors = new ArrayList<>();
        String invalid = "";
        // Any non-empty token passes here, whereas Pushover rejects an application token that is
        // not registered.
        if (form.getOrDefault("token", "").isEmpty()) {
            errors.add("\"application token is invalid\"");
            invalid += ",\"token\":\"invalid\"";
        }
        if (!userKeys.contains(form.get("user"))) {
            errors.add("\"user identifier is invalid\"");
            invalid += ",\"user\":\"invalid\"";
        }
        if (form.getOrDefault("message", "").isEmpty()) {
            errors.add("\"message cannot be blank\"");
            invalid += ",\"message\":\"cannot be blank\"";
        }
        String request = "\"request\":\"" + UUID.randomUUID() + "\"";
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"status\":0,\"errors\":[\"only POST is served\"]," + request + "}");
        } else if (errors.isEmpty()) {
            reply(exchange, 200, "{\"status\":1," + request + "}");
        } else {
            reply(exchange, 400, "{\"status\":0,\"errors\":" + errors + invalid + "," + request + "}");
        }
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
