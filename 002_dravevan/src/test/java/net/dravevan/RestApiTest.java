package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The REST API of the program in its normal state, over HTTP.
 */
public class RestApiTest {

    @ClassRule
    public static final RunningProgram program = new RunningProgram();

    @Test
    public void unknownPathsGetTheApisOwnAnswersWhileTheUiIsStillServed() throws Exception {
        assertAnswer("/api/v1/devices", 301, "Api version 1 is no longer supported.");
        assertAnswer("/api/v2/nonexistent", 404, "URL is not supported by the API");
        assertEquals(200, get("/").getResponseCode());
        assertEquals(200, get("/VAADIN/vaadinBootstrap.js").getResponseCode());
    }

    private static void assertAnswer(String path, int status, String message) throws Exception {
        HttpURLConnection connection = get(path);
        assertEquals(path, status, connection.getResponseCode());
        try (InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String json = IOUtils.toString(body, StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"message\":\"" + message + "\""));
        }
    }

    private static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + program.port() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }
}
