/*
 * Pulls equipment from a Powercode server with one HTTPS POST and turns it into an
 * address-to-description device map. doImport serializes the configured token into a JSON body and
 * posts it to a fixed endpoint on the configured host. It then checks the HTTP status, parses the
 * body into PowercodeResponse and checks that response's own status code. A failure at any step
 * logs, closes the client and any response, and returns an ImporterResult holding only an error
 * message; success returns one holding only the device map.
 */
package net.dravevan.business.importer.impl.powercode;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.importer.HttpClientFactory;
import net.dravevan.business.importer.Importer;
import net.dravevan.business.importer.ImporterResult;
import net.dravevan.schema.ImporterType;
import net.dravevan.schema.PowercodeConfig;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

@Slf4j
@RequiredArgsConstructor
public class PowercodeImporter implements Importer {

    /**
     * The URL is built as PROTOCOL + serverUrl + PORT + DRAVEVAN_ENDPOINT, so serverUrl must be a
     * bare host with no scheme, port or path.
     */
    private static final String PROTOCOL = "https://";
    private static final String PORT = ":444";
    private static final String DRAVEVAN_ENDPOINT = "/api/dravevan/index.php";

    /**
     * Because it is initialized here, the Lombok constructor takes only config;
     * setHttpClientFactory is the way to replace it.
     */
    @NonNull
    private HttpClientFactory httpClientFactory = new HttpClientFactory();

    @NonNull
    private final PowercodeConfig config;

    // configure object mapper
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Lets response keys differ from field names in case only, so a body key "StatusCode" or
        // "statuscode" still fills PowercodeResponse.statusCode.
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
    }


    @Override
    public ImporterResult doImport() {
        log.debug("Started import from Powercode");

        final String bodyString;

        try {
            // RequestEntity is serialized through its getter, giving a body of the form
            // {"apiKey":"<token>"}.
            bodyString = objectMapper.writeValueAsString(new RequestEntity(config.getToken()));

        } catch (JsonProcessingException e) {
            log.warn("Failed to create request body, {}", e.getMessage());
            return ImporterResult.builder().errorMessage("Failed to create request body").build();
        }

        HttpPost post = new HttpPost(PROTOCOL + config.getServerUrl() + PORT + DRAVEVAN_ENDPOINT);
        post.setEntity(new StringEntity(bodyString, ContentType.APPLICATION_JSON));

        // One client serves the whole import, and every return path below closes it.
        final CloseableHttpClient httpClient = httpClientFactory.apply(config.isSkipCertificateCheck());
        final CloseableHttpResponse httpResponse;

        try {
            // UnknownHostException is an IOException, so its catch must come first; no response
            // exists yet, hence null passed to close.
            httpResponse = httpClient.execute(post);

        } catch (UnknownHostException uhe) {
            log.info("Failed to connect to Powercode. Reason: unknown host");

            close(httpClient, null);
            return ImporterResult.builder()
                    .errorMessage("Failed to connect to Powercode. Reason: unknown host")
                    .build();

        } catch (IOException e) {
            String msg;
            // Uses the cause's message when one is attached, otherwise the exception's own; that
            // text goes into both the log and the returned error.
            if (Objects.nonNull(e.getCause())) {
                msg = e.getCause().getMessage();

            } else {
                msg = e.getMessage();
            }

            log.info("Failed to connect to Powercode, {}", msg);

            close(httpClient, null);
            return ImporterResult.builder()
                    .errorMessage("Failed to connect to Powercode. Reason: " + msg)
                    .build();
        }

        // get HTTP response code
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        // Only 200 through 299 count as success, so 204 passes and 301 fails; the response is
        // closed before either error result, since no body is read on this path.
        if (statusCode < 200 || statusCode >= 300) {

            close(httpClient, httpResponse);

            // check for Authentication failed response
            if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                log.info("Powercode import failed - invalid API key, or Dravevan IP is not allowed to connect to API");
                return ImporterResult.builder()
                        .errorMessage("Invalid API key, or Dravevan IP is not allowed to connect to API")
                        .build();
            }

            log.info("Powercode import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);
            return ImporterResult.builder()
                    .errorMessage("HTTP response code is not 2xx. Code: " + statusCode)
                    .build();
        }

        PowercodeResponse powerCodeResponse;

        try {
            // The body stream is read here, and the finally block then closes client and response
            // whether parsing succeeds or fails.
            powerCodeResponse = objectMapper.readValue(httpResponse.getEntity().getContent(), PowercodeResponse.class);

        } catch (IOException e) {
            log.warn("Powercode import failed - failed to convert Powercode response, '{}'", e.getMessage());
            return ImporterResult.builder()
                    .errorMessage("Failed to convert response from Powercode. " + e.getMessage())
                    .build();

        } finally {
            close(httpClient, httpResponse);
        }

        // A 2xx reply can still report failure in its body: any status code other than 0 becomes
        // an error combining that code and the server's message.
        if (powerCodeResponse.getStatusCode() != 0) {
            log.warn("Powercode import failed - Powercode response status code {}", powerCodeResponse.getStatusCode());
            return ImporterResult.builder()
                    .errorMessage("Failed to import from Powercode. Status code " + powerCodeResponse.getStatusCode() +
                            ". Message: " + powerCodeResponse.getMessage())
                    .build();
        }


        // Stays empty when equipment is null or empty, so a successful import with no equipment
        // returns an empty map.
        final Map<String, String> deviceMap = new HashMap<>();

        // only map equipment if the response contains any
        if (Objects.nonNull(powerCodeResponse.getEquipment()) && !powerCodeResponse.getEquipment().isEmpty()) {

            for (Equipment equipment : powerCodeResponse.getEquipment()) {
                // Keyed by address, so when two items share an address the later one in iteration
                // order wins.
                deviceMap.put(equipment.getAddress(), equipment.getDescription());
            }

        }

        return ImporterResult.builder()
                .deviceMap(deviceMap)
                .build();
    }

    @Override
    public ImporterType getType() {
        return ImporterType.POWERCODE;
    }

    /**
     * Closes the response before the client, each on its own; a failure closing either is only
     * logged at debug level and never reaches the caller, and null arguments are skipped.
     */
    private void close(CloseableHttpClient httpClient, CloseableHttpResponse httpResponse) {
        if (Objects.nonNull(httpResponse)) {
            try {
                httpResponse.close();

            } catch (IOException e) {
                log.debug("Failed to close HTTP response. {}", e.getMessage());
            }
        }

        if (Objects.nonNull(httpClient)) {
            try {
                httpClient.close();

            } catch (IOException e) {
                log.debug("Failed to close HTTP client. {}", e.getMessage());
            }
        }
    }

    /**
     * Request body holder; Jackson reads the private field through getApiKey, so the JSON property
     * name follows that getter.
     */
    @RequiredArgsConstructor
    private static class RequestEntity {

        private final String apiKey;

        public String getApiKey() {
            return apiKey;
        }
    }

    /**
     * Set custom HTTP client factory implementation
     */
    public void setHttpClientFactory(@NonNull HttpClientFactory httpClientFactory) {
        // Lombok's @NonNull on the parameter throws NullPointerException for null; later doImport
        // calls ask the new factory for their client.
        this.httpClientFactory = httpClientFactory;
    }
}
