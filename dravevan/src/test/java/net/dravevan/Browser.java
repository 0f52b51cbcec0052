/*
 * Speaks Vaadin's client-server JSON protocol over HTTP. The constructor posts the bootstrap
 * request and reads its answer, which holds the CSRF token and the first component tree. Every
 * later action posts one server RPC carrying that token, the last syncId and a growing clientId,
 * and read folds each answer into maps of captions, menu items, connector types and parent links.
 * An action can only reach a component whose caption, or a row whose text, appeared in an earlier
 * answer, so calls must follow the order a user would take.
 */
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
 * select, click, check, select grid rows, open a page or poll, finding the components by caption and the rows by the
 * text they show. page holds the last answer.
 */
class Browser {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * The cookie manager keeps the session cookie from the bootstrap answer, so every later call
     * reaches the same server session.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private final String url;
    /**
     * Caption to connector id; a later component with the same caption replaces the earlier entry.
     */
    private final Map<String, String> components = new HashMap<>();
    /**
     * Menu item text to a pair made of the menu bar's connector id and the item's numeric id.
     */
    private final Map<String, String[]> menuItems = new HashMap<>();
    private final Map<String, String> typeNames = new HashMap<>();
    /**
     * Connector id to class name, resolved through typeNames, which turns the numbers the server
     * sends into names.
     */
    private final Map<String, String> types = new HashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private final String csrfToken;
    /**
     * The server's latest syncId, sent back with every call.
     */
    private int syncId;
    private int clientId;
    private String page;

    Browser(int port) throws Exception {
        url = "http://localhost:" + port + "/";
        // The bootstrap answer is JSON whose uidl field is itself a JSON string, hence the second
        // parse.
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
        // Sends the menu bar's clickedId variable with the item's id, as a click on the menu entry
        // does.
        return call(item[0], "v", "v", new Object[] {"clickedId", new Object[] {"i", Integer.valueOf(item[1])}});
    }

    Browser click(String caption) throws Exception {
        return call(components.get(caption), "com.vaadin.shared.ui.button.ButtonServerRpc", "click", new Object[] {mouse()});
    }

    Browser check(String caption) throws Exception {
        return call(components.get(caption), "com.vaadin.shared.ui.checkbox.CheckBoxServerRpc", "setChecked", new Object[] {true, mouse()});
    }

    /**
     * Selects the first grid row of the last answer that shows the text, as a click on the row or its check box does.
     */
    Browser selectRow(String text) throws Exception {
        for (JsonNode rpc : JSON.readTree(page).get("rpc")) {
            // Each rpc entry is connector, interface, method, arguments. Only setRowData calls
            // carry rows, in their second argument; for any other call the loop runs over an empty
            // array.
            for (JsonNode row : "setRowData".equals(rpc.get(2).asText()) ? rpc.get(3).get(1) : JSON.createArrayNode()) {
                if (row.get("d").toString().contains("\"" + text + "\"")) {
                    // The connector that sent the rows hangs under the grid, and the grid's child
                    // whose type name contains SelectionModel receives the select call; get throws
                    // if there is none.
                    String grid = parents.get(rpc.get(0).asText());
                    String model = parents.keySet().stream()
                            .filter(c -> grid.equals(parents.get(c)) && types.get(c).contains("SelectionModel")).findFirst().get();
                    String key = row.get("k").asText();
                    // A multi-selection model takes an array of row keys, a single-selection model
                    // one key.
                    return types.get(model).contains("Multi")
                            ? call(model, "com.vaadin.shared.ui.grid.selection.MultiSelectionModelServerRpc", "select", new Object[] {new String[] {key}})
                            : call(model, "com.vaadin.shared.ui.grid.selection.SingleSelectionModelServerRpc", "select", new Object[] {key});
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    Browser type(String caption, String text) throws Exception {
        return call(components.get(caption), "v", "v", new Object[] {"text", new Object[] {"s", text}});
    }

    Browser select(String caption, String item) throws Exception {
        // Pulls the key of the option with this caption out of the last answer; when no option
        // matches, replaceAll returns the page unchanged.
        String key = page.replaceAll("(?s).*\\{\"caption\":\"" + item + "\",\"key\":\"(\\w+)\"}.*", "$1");
        return call(components.get(caption), "v", "v", new Object[] {"selected", new Object[] {"S", new String[] {key}}});
    }

    Browser go(String view) throws Exception {
        // Connector 0 is the UI; setting its location to the view fragment navigates as a link
        // would.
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
        // Skips whatever precedes the first '[' of the answer and reads the first element of that
        // array.
        read(JSON.readTree(body.substring(body.indexOf('['))).get(0));
        return this;
    }

    private void read(JsonNode uidl) {
        page = uidl.toString();
        syncId = uidl.get("syncId").asInt();
        // typeMappings maps class names to numbers; it is stored inverted so types can turn
        // numbers back into names.
        uidl.path("typeMappings").fields().forEachRemaining(t -> typeNames.put(t.getValue().asText(), t.getKey()));
        uidl.path("types").fields().forEachRemaining(t -> types.put(t.getKey(), typeNames.get(t.getValue().asText())));
        uidl.path("hierarchy").fields().forEachRemaining(h -> h.getValue().forEach(child -> parents.put(child.asText(), h.getKey())));
        uidl.get("state").fields().forEachRemaining(c -> {
            if (c.getValue().has("caption")) {
                components.put(c.getValue().get("caption").asText(), c.getKey());
            }
        });
        for (JsonNode change : uidl.get("changes")) {
            // Picks each menu item's id and text out of a change; the pid of that change is the
            // menu bar that owns them.
            Matcher item = Pattern.compile("\\[\"item\",\\{\"id\":(\\d+),\"text\":\"([^\"]*)\"").matcher(change.toString());
            while (item.find()) {
                menuItems.put(item.group(2), new String[] {change.get(1).get("pid").asText(), item.group(1)});
            }
        }
    }

    /**
     * A left click at zero coordinates with no modifier keys held.
     */
    private static Map<String, Object> mouse() {
        Map<String, Object> mouse = new HashMap<>();
        mouse.put("button", "LEFT");
        mouse.put("type", 1);
        for (String key : new String[] {"clientX", "clientY", "relativeX", "relativeY"}) {
            mouse.put(key, 0);
        }
        for (String key : new String[] {"altKey", "ctrlKey", "metaKey", "shiftKey"}) {
            mouse.put(key, false);
        }
        return mouse;
    }

    private String post(String uri, String body) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(uri)).header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
