/*
 * Stand-in for the Slack Web API (not Slack): answers POST <any path>/chat.postMessage (JSON body, bot token as
 * "Authorization: Bearer") and POST <any path>/files.upload (form fields, file given as content, token as parameter)
 * on localhost, as the HubSpot Slack client sends them. Only the bot token it was started with is let in
 * ("invalid_auth" otherwise). Each message text is saved in the folder as <ts>-<channel>.txt and each uploaded file
 * as <ts>-<file name>, and the answer is "ok" with the fields the client reads. Every request is printed.
 * Start: java -jar slack-server-exec.jar port bot-token folder
 */
package net.dravevan.stubs.slack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SlackServerStandIn {

    private final HttpServer server;
    private final String token;
    private final Path folder;
    private final AtomicLong counter = new AtomicLong();

    public SlackServerStandIn(int port, String token, Path folder) throws IOException {
        this.token = token;
        this.folder = Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        SlackServerStandIn standIn = new SlackServerStandIn(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        standIn.start();
        System.out.println("Slack Web API stand-in saving into " + args[2] + " on http://localhost:" + standIn.getPort() + "/api");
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
        String path = exchange.getRequestURI().getPath();
        System.out.println("Slack request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JSONObject fields = type.startsWith("application/json") && !body.isEmpty() ? JSON.parseObject(body) : form(body);
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String given = bearer.startsWith("Bearer ") ? bearer.substring(7) : form(exchange.getRequestURI().getRawQuery()).getString("token");
        String ts = String.format("%d.%06d", System.currentTimeMillis() / 1000, counter.incrementAndGet());
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new JSONObject().fluentPut("ok", false).fluentPut("error", "method_not_allowed"));
        } else if (!token.equals(given != null ? given : fields.getString("token"))) {
            reply(exchange, 200, new JSONObject().fluentPut("ok", false).fluentPut("error", "invalid_auth"));
        } else if (path.endsWith("/chat.postMessage")) {
            String channel = fields.getString("channel");
            String text = fields.getString("text");
            // Any non-empty channel is accepted and written to a file; Slack itself answers
            // channel_not_found for a channel that does not exist.
            if (channel == null || channel.isEmpty()) {
                reply(exchange, 200, new JSONObject().fluentPut("ok", false).fluentPut("error", "channel_not_found"));
            } else if (text == null || text.isEmpty()) {
                reply(exchange, 200, new JSONObject().fluentPut("ok", false).fluentPut("error", "no_text"));
            } else {
                Files.write(folder.resolve(ts + "-" + safe(channel) + ".txt"), text.getBytes(StandardCharsets.UTF_8));
                reply(exchange, 200, new JSONObject().fluentPut("ok", true).fluentPut("channel", channel).fluentPut("ts", ts)
                        .fluentPut("message", new JSONObject().fluentPut("type", "message").fluentPut("text", text).fluentPut("ts", ts)));
            }
        } else if (path.endsWith("/files.upload")) {
            String content = fields.getString("content");
            // Only a content field is read, so a file sent as a multipart upload, which Slack
            // accepts, gets no_file_data from this stub.
            if (content == null) {
                reply(exchange, 200, new JSONObject().fluentPut("ok", false).fluentPut("error", "no_file_data"));
                return;
            }
            String name = fields.getString("filename") != null ? fields.getString("filename") : "file";
            Files.write(folder.resolve(ts + "-" + safe(name)), content.getBytes(StandardCharsets.UTF_8));
            List<String> channels = fields.containsKey("channels") ? List.of(fields.getString("channels").split(",")) : List.of();
            long now = System.currentTimeMillis() / 1000;
            reply(exchange, 200, new JSONObject().fluentPut("ok", true).fluentPut("file", new JSONObject()
                    .fluentPut("id", "F" + counter.get()).fluentPut("created", now).fluentPut("timestamp", now)
                    .fluentPut("name", name).fluentPut("title", fields.getString("title") != null ? fields.getString("title") : name)
                    .fluentPut("size", content.getBytes(StandardCharsets.UTF_8).length).fluentPut("channels", channels)));
        } else {
            reply(exchange, 200, new JSONObject().fluentPut("ok", false).fluentPut("error", "unknown_method"));
        }
    }

    /**
     * Form or query fields; a field given more than once keeps its values separated by commas.
     */
    private static JSONObject form(String encoded) {
        JSONObject fields = new JSONObject();
        for (String parameter : encoded == null ? new String[0] : encoded.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (!pair[0].isEmpty()) {
                fields.merge(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "", (a, b) -> a + "," + b);
            }
        }
        return fields;
    }

    private static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
