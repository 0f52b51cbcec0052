/*
 * Stand-in for the PRTG API (not PRTG): answers GET <any path>/api/table.json?content=devices&columns=...&id=...
 * &username=...&passhash=... on localhost with the device table of a text file, read anew on every request: the devices
 * under the object id (all devices without id), each with the columns asked for (objid, device, host, tags, group).
 * Only the user name and passhash it was started with are let in (401 otherwise). Each line of the file is one object,
 * id|parent id|name|host|tags: a group leaves host and tags empty, a device has its host and space-separated tags;
 * parent id 0 is the root; lines starting with # and empty lines are skipped. Every request is printed.
 * Start: java -jar prtg-server.jar port username passhash devices-file
 */
package net.dravevan.stubs.prtg;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PrtgServerStandIn {

    private final HttpServer server;
    private final String username;
    private final String passhash;
    private final Path devicesFile;

    public PrtgServerStandIn(int port, String username, String passhash, Path devicesFile) throws IOException {
        this.username = username;
        this.passhash = passhash;
        this.devicesFile = devicesFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PrtgServerStandIn standIn = new PrtgServerStandIn(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
        standIn.start();
        System.out.println("PRTG stand-in serving " + args[3] + " on http://localhost:" + standIn.getPort());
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
        System.out.println("PRTG request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (!pair[0].isEmpty()) {
                query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/api/table.json")) {
            reply(exchange, 404, "{\"error\":\"Not found\"}");
        } else if (!username.equals(query.get("username")) || !passhash.equals(query.get("passhash"))) {
            reply(exchange, 401, "{\"error\":\"Unauthorized\"}");
        } else if (!"devices".equals(query.get("content"))) {
            reply(exchange, 400, "{\"error\":\"Only content=devices is served\"}");
        } else {
            reply(exchange, 200, devices(query.getOrDefault("id", "0"), query.getOrDefault("columns", "").split(",")));
        }
    }

    private String devices(String id, String[] columns) throws IOException {
        Map<String, String[]> objects = new LinkedHashMap<>();
        for (String line : Files.readAllLines(devicesFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                if (fields.length == 5) {
                    objects.put(fields[0].trim(), fields);
                } else {
                    System.out.println("PRTG stand-in skips a line that is not id|parent id|name|host|tags: " + line);
                }
            }
        }
        StringBuilder rows = new StringBuilder();
        int count = 0;
        for (String[] object : objects.values()) {
            if (object[3].trim().isEmpty() || !isUnder(object, id, objects)) {
                continue;
            }
            String[] parent = objects.get(object[1].trim());
            Map<String, String> values = Map.of("objid", object[0].trim(), "device", object[2].trim(), "host", object[3].trim(),
                    "tags", object[4].trim(), "group", parent == null ? "" : parent[2].trim());
            rows.append(count++ == 0 ? "{" : ",{");
            String separator = "";
            for (String column : columns) {
                if (values.containsKey(column)) {
                    rows.append(separator).append(json(column)).append(':').append(json(values.get(column)));
                    separator = ",";
                }
            }
            rows.append('}');
        }
        // prtg-version is a fixed text here, where PRTG returns the version it runs.
        return "{\"prtg-version\":\"stand-in\",\"treesize\":" + count + ",\"devices\":[" + rows + "]}";
    }

    private static boolean isUnder(String[] object, String id, Map<String, String[]> objects) {
        for (int depth = 0; object != null && depth < objects.size(); depth++) {
            if (object[0].trim().equals(id) || object[1].trim().equals(id)) {
                return true;
            }
            object = objects.get(object[1].trim());
        }
        return false;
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
