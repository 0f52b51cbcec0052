/*
 * Stand-in for the Zabbix API (not Zabbix): JSON-RPC 2.0 on POST <any path>/api_jsonrpc.php on localhost with the
 * methods the Zabbix importer calls: user.login (only the user and password it was started with), hostgroup.get
 * (filter.name), host.get (groupids) and hostinterface.get (hostids), each needing the session a login gave. They
 * answer from a JSON hosts file, read anew on every request:
 *   [{"hostid": "10101", "host": "core-1", "groups": ["Routers"], "interfaces": [{"type": "2", "ip": "127.0.0.11", "dns": ""}]}]
 * Group ids are the groups' order of first appearance in the file (1, 2, ...). Every request body is printed.
 * Start: java -jar zabbix-server-exec.jar port user password hosts-file
 */
package net.dravevan.stubs.zabbix;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ZabbixServerStandIn {

    private final HttpServer server;
    private final String user;
    private final String password;
    private final Path hostsFile;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public ZabbixServerStandIn(int port, String user, String password, Path hostsFile) throws IOException {
        this.user = user;
        this.password = password;
        this.hostsFile = hostsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ZabbixServerStandIn standIn = new ZabbixServerStandIn(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
        standIn.start();
        System.out.println("Zabbix API stand-in serving " + args[3] + " on http://localhost:" + standIn.getPort() + "/api_jsonrpc.php");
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
        System.out.println("Zabbix request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/api_jsonrpc.php")) {
            reply(exchange, 404, "{}");
            return;
        }
        JSONObject request;
        try {
            request = JSON.parseObject(body);
        } catch (RuntimeException e) {
            reply(exchange, 200, error(null, -32700, "Parse error.", "Invalid JSON."));
            return;
        }
        Object id = request.get("id");
        JSONObject params = request.getJSONObject("params") == null ? new JSONObject() : request.getJSONObject("params");
        String method = String.valueOf(request.get("method"));
        if (method.equals("user.login")) {
            if (user.equals(params.getString("user")) && password.equals(params.getString("password"))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.add(session);
                reply(exchange, 200, result(id, session));
            } else {
                reply(exchange, 200, error(id, -32602, "Invalid params.", "Login name or password is incorrect."));
            }
            return;
        }
        if (!sessions.contains(request.getString("auth"))) {
            reply(exchange, 200, error(id, -32602, "Invalid params.", "Not authorised."));
            return;
        }
        JSONArray hosts = JSON.parseArray(new String(Files.readAllBytes(hostsFile), StandardCharsets.UTF_8));
        List<String> groupNames = new ArrayList<>();
        for (int i = 0; i < hosts.size(); i++) {
            for (String group : hosts.getJSONObject(i).getJSONArray("groups").toJavaList(String.class)) {
                if (!groupNames.contains(group)) {
                    groupNames.add(group);
                }
            }
        }
        JSONArray found = new JSONArray();
        switch (method) {
            case "hostgroup.get":
                JSONObject filter = params.getJSONObject("filter");
                Collection<String> names = filter == null ? groupNames : values(filter.get("name"));
                for (String name : groupNames) {
                    if (names.contains(name)) {
                        found.add(new JSONObject().fluentPut("groupid", String.valueOf(groupNames.indexOf(name) + 1)).fluentPut("name", name));
                    }
                }
                break;
            case "host.get":
                // With no groupids the list is empty and no host matches, whereas the real API's
                // host.get without filters returns every host; requested output fields are ignored
                // too, so each host carries only hostid and host.
                Collection<String> groupIds = values(params.get("groupids"));
                for (int i = 0; i < hosts.size(); i++) {
                    JSONObject host = hosts.getJSONObject(i);
                    for (String group : host.getJSONArray("groups").toJavaList(String.class)) {
                        if (groupIds.contains(String.valueOf(groupNames.indexOf(group) + 1))) {
                            found.add(new JSONObject().fluentPut("hostid", host.getString("hostid")).fluentPut("host", host.getString("host")));
                            break;
                        }
                    }
                }
                break;
            case "hostinterface.get":
                // No hostids likewise gives no interfaces here, while the real API returns all of
                // them; interfaceid counts every interface in file order, so ids stay the same
                // only while hosts and interfaces keep their order in the file.
                Collection<String> hostIds = values(params.get("hostids"));
                int interfaceId = 0;
                for (int i = 0; i < hosts.size(); i++) {
                    JSONObject host = hosts.getJSONObject(i);
                    JSONArray interfaces = host.getJSONArray("interfaces");
                    for (int j = 0; j < interfaces.size(); j++) {
                        interfaceId++;
                        if (hostIds.contains(host.getString("hostid"))) {
                            found.add(new JSONObject().fluentPut("interfaceid", String.valueOf(interfaceId))
                                    .fluentPut("hostid", host.getString("hostid")).fluentPutAll(interfaces.getJSONObject(j)));
                        }
                    }
                }
                break;
            // user.logout, a method of the real API, also lands here and gets Method not found, so
            // sessions from user.login are never removed.
            default:
                reply(exchange, 200, error(id, -32601, "Method not found.", "Incorrect method \"" + method + "\"."));
                return;
        }
        reply(exchange, 200, result(id, found));
    }

    /**
     * A parameter given as one value or as a list of values.
     */
    private static Collection<String> values(Object parameter) {
        if (parameter == null) {
            return Collections.emptyList();
        }
        if (parameter instanceof JSONArray) {
            return ((JSONArray) parameter).toJavaList(String.class);
        }
        return Collections.singletonList(String.valueOf(parameter));
    }

    private static String result(Object id, Object result) {
        return new JSONObject().fluentPut("jsonrpc", "2.0").fluentPut("result", result).fluentPut("id", id).toJSONString();
    }

    private static String error(Object id, int code, String message, String data) {
        return new JSONObject().fluentPut("jsonrpc", "2.0").fluentPut("error",
                new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("data", data))
                .fluentPut("id", id).toJSONString();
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
