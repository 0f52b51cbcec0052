package net.dravevan;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program's web UI as a browser drives it, with Vaadin's own requests: the UI's start, then calls that type,
 * select, click, open a page or poll, finding the components by caption. page holds the last answer.
 */
class Browser {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private final String url;
    private final Map<String, String> components = new HashMap<>();
    private final Map<String, String[]> menuItems = new HashMap<>();
    private final String csrfToken;
    private int syncId;
    private int clientId;
    private String page;

    Browser(int port) throws Exception {
        url = "http://localhost:" + port + "/";
        JsonNode uidl = JSON.readTree(JSON.readTree(post(url + "?v-browserDetails=1&v-appId=ROOT&v-wn=ROOT&v-sw=1440&v-sh=900&v-loc="
                + URLEncoder.encode(url, "UTF-8"), "")).get("uidl").asText());
        csrfToken = uidl.get("Vaadin-Security-Key").asText();
        read(uidl);
    }

    Browser login(String username, String password) throws Exception {
        return type("Name", username).type("Password", password).click("Login");
    }

    Browser logout() throws Exception {
        String[] item = menuItems.get("Logout");
        return call(item[0], "v", "v", new Object[] {"clickedId", new Object[] {"i", Integer.valueOf(item[1])}});
    }

    Browser click(String caption) throws Exception {
        Map<String, Object> mouse = new HashMap<>();
        mouse.put("button", "LEFT");
        mouse.put("type", 1);
        for (String key : new String[] {"clientX", "clientY", "relativeX", "relativeY"}) {
            mouse.put(key, 0);
        }
        for (String key : new String[] {"altKey", "ctrlKey", "metaKey", "shiftKey"}) {
            mouse.put(key, false);
        }
        return call(components.get(caption), "com.vaadin.shared.ui.button.ButtonServerRpc", "click", new Object[] {mouse});
    }

    Browser type(String caption, String text) throws Exception {
        return call(components.get(caption), "v", "v", new Object[] {"text", new Object[] {"s", text}});
    }

    Browser select(String caption, String item) throws Exception {
        String key = page.replaceAll("(?s).*\\{\"caption\":\"" + item + "\",\"key\":\"(\\w+)\"}.*", "$1");
        return call(components.get(caption), "v", "v", new Object[] {"selected", new Object[] {"S", new String[] {key}}});
    }

    Browser go(String view) throws Exception {
        return call("0", "v", "v", new Object[] {"location", new Object[] {"s", url + "#!" + view}});
    }

    Browser poll() throws Exception {
        return call("0", "com.vaadin.shared.ui.ui.UIServerRpc", "poll", new Object[0]);
    }

    boolean shows(String text) {
        return page.contains(text);
    }

    private Browser call(String connector, String rpc, String method, Object[] arguments) throws Exception {
        String body = post(url + "vaadinServlet/UIDL/?v-uiId=0", "{\"csrfToken\":\"" + csrfToken + "\",\"rpc\":["
                + JSON.writeValueAsString(new Object[] {connector, rpc, method, arguments})
                + "],\"syncId\":" + syncId + ",\"clientId\":" + clientId++ + "}");
        read(JSON.readTree(body.substring(body.indexOf('['))).get(0));
        return this;
    }

    private void read(JsonNode uidl) {
        page = uidl.toString();
        syncId = uidl.get("syncId").asInt();
        uidl.get("state").fields().forEachRemaining(c -> {
            if (c.getValue().has("caption")) {
                components.put(c.getValue().get("caption").asText(), c.getKey());
            }
        });
        for (JsonNode change : uidl.get("changes")) {
            Matcher item = Pattern.compile("\\[\"item\",\\{\"id\":(\\d+),\"text\":\"([^\"]*)\"").matcher(change.toString());
            while (item.find()) {
                menuItems.put(item.group(2), new String[] {change.get(1).get("pid").asText(), item.group(1)});
            }
        }
    }

    private String post(String uri, String body) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(uri)).header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
