/*
 * Stand-in for the Powercode API (not Powercode): answers POST /api/dravevan/index.php with the JSON body
 * {"apiKey": ...} over HTTPS on localhost, with a self-signed certificate made at start by the JDK's keytool (an
 * importer that skips the certificate check accepts it). The importer always calls port 444, so that is the port to
 * start it on. Only the API key it was started with gets the equipment; any other is refused with 401. The equipment
 * comes from a text file, read anew on every request, one device a line: address|description; lines starting with #
 * and empty lines are skipped. Every request is printed.
 * Start: java -jar powercode-server.jar port api-key equipment-file
 */
package net.dravevan.stubs.powercode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves one JSON endpoint over TLS: the constructor first builds an SSLContext from a fresh key
 * pair that keytool writes to a temporary PKCS12 file, which is loaded and then deleted, and binds
 * handle to the path. handle answers 405 to anything but POST before it looks at the key, compares
 * the first apiKey match as it stands between the quotes, escapes included, and on a match rereads
 * the equipment file. Each line is split at its first bar only, so later bars stay in the
 * description, and a line without a bar gets a null description.
 */
public class PowercodeServerStandIn {

    private static final Pattern API_KEY = Pattern.compile("\"apiKey\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    private final HttpsServer server;
    private final String apiKey;
    private final Path equipmentFile;

    public PowercodeServerStandIn(int port, String apiKey, Path equipmentFile) throws IOException, GeneralSecurityException, InterruptedException {
        this.apiKey = apiKey;
        this.equipmentFile = equipmentFile;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.createContext("/api/dravevan/index.php", this::handle);
    }

    public static void main(String[] args) throws Exception {
        PowercodeServerStandIn standIn = new PowercodeServerStandIn(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        standIn.start();
        System.out.println("Powercode stand-in serving " + args[2] + " on https://localhost:" + standIn.getPort() + "/api/dravevan/index.php");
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

    private static SSLContext selfSigned() throws IOException, GeneralSecurityException, InterruptedException {
        Path store = Files.createTempFile("powercode-stand-in", ".p12");
        Files.delete(store);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD),
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD);
        } finally {
            Files.delete(store);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("Powercode request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        Matcher key = API_KEY.matcher(body);
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"statusCode\":405,\"message\":\"Method not allowed\"}");
        } else if (!key.find() || !key.group(1).equals(apiKey)) {
            reply(exchange, 401, "{\"statusCode\":401,\"message\":\"Invalid API key\"}");
        } else {
            StringBuilder equipment = new StringBuilder();
            for (String line : Files.readAllLines(equipmentFile, StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split("\\|", 2);
                    equipment.append(equipment.length() == 0 ? "" : ",").append("{\"address\":").append(json(fields[0].trim()))
                            .append(",\"description\":").append(fields.length > 1 ? json(fields[1].trim()) : "null").append('}');
                }
            }
            reply(exchange, 200, "{\"statusCode\":0,\"message\":\"OK\",\"equipment\":[" + equipment + "]}");
        }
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
