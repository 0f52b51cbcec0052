/*
 * Collects an IP-to-alias device map from a PRTG server's device table. doImport splits the
 * configured containers into numeric IDs and tag names, then calls doHttpRequest once per ID and,
 * if any tags exist, once for the unfiltered table. Every call writes into the same deviceMap, so
 * results accumulate and a later entry for a host overwrites an earlier one. The first call that
 * returns an error message ends the import with that result.
 */
package net.dravevan.business.importer.impl.prtg;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.importer.HttpClientFactory;
import net.dravevan.business.importer.Importer;
import net.dravevan.business.importer.ImporterResult;
import net.dravevan.schema.ImporterType;
import net.dravevan.schema.PRTGConfig;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.springframework.util.StringUtils;

@Slf4j
public class PRTGImporter implements Importer {

    /**
     * This query-string suffix is appended directly to serverUrl, so serverUrl must carry its own
     * scheme and host; the id and the credentials follow as further "&" parameters.
     */
    private static final String PATH = "/api/table.json?&content=devices&columns=device,host,tags";
    private static final String TAGS_DELIMITER = " ";
    private final PRTGConfig config;
    // http client factory, client depends on skipCertificateCheck flag
    private HttpClientFactory httpClientFactory = new HttpClientFactory();
    // configure object mapper
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Override
    public ImporterResult doImport() {

        //CONTAINER HANDLING
        Set<Long> ids = new HashSet<>();
        Set<String> tags = new HashSet<>();
        Map<String, String> deviceMap = new HashMap<>(); //ip -> alias mapping that collects devices from all the containers and matching tags


        // Both values are URL-encoded as UTF-8, so characters such as "&" or "=" in a password
        // cannot split the query; the password is sent as the passhash parameter.
        String auth = "&username=" + encode(config.getUsername()) + "&passhash=" + encode(config.getPassword());
        log.debug("Started import from PRTG");

        //extract id's and tags from containers and add them into corresponding object
        for (String containerLine : config.getContainers()) {
            // "#42" becomes ID 42 and "@core" becomes tag "core"; any other line, such as "#4a" or
            // "core", is skipped without notice, and a digit run beyond long range makes parseLong
            // throw NumberFormatException out of doImport.
            if (containerLine.matches("^#\\d+$")) {
                log.trace("Container '{}' matched as container ID", containerLine);
                ids.add(Long.parseLong(containerLine.substring(1)));

            } else if (containerLine.matches("^@.+$")) {
                log.trace("Container '{}' matched as tag", containerLine);
                tags.add(containerLine.substring(1));
            }
        }
        //ID HANDLING


        //build uri's and execute the calls
        for (Long id : ids) {
            // ID 42 gives serverUrl + PATH + "&id=42" + auth; because ids is a HashSet, duplicate
            // IDs are requested once and the request order is not fixed.
            String rootId = "&id=" + id;
            String completeURI = config.getServerUrl() + PATH + rootId + auth;
            ImporterResult result = doHttpRequest(completeURI, deviceMap, false, Collections.emptySet());
            // Stops at the first failing ID, and devices merged from earlier IDs are not returned.
            if (Objects.nonNull(result.getErrorMessage())) {
                return result;
            }
        }
        //TAG HANDLING
        if (!tags.isEmpty()) {

            // Tags are matched locally, so this single request fetches the table without an id,
            // and doHttpRequest checks every requested tag against each device.
            String completeURI = config.getServerUrl() + PATH + auth;
            ImporterResult result = doHttpRequest(completeURI, deviceMap, true, tags);
            if (Objects.nonNull(result.getErrorMessage())) {
                return result;
            }
        }
        return ImporterResult.builder()
                .deviceMap(deviceMap)
                .build();
    }

    @Override
    public ImporterType getType() {
        return ImporterType.PRTG;
    }

    private static String encode(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Closes the response, then the client; close failures are logged at debug level only, and
     * null arguments are skipped.
     */
    private void close(CloseableHttpClient httpClient, CloseableHttpResponse httpResponse) {
        if (Objects.nonNull(httpResponse)) {
            try {
                httpResponse.close();

            } catch (IOException e) {
                log.debug("Failed to close HTTP response. '{}'", e.getMessage());
            }
        }

        if (Objects.nonNull(httpClient)) {
            try {
                httpClient.close();

            } catch (IOException e) {
                log.debug("Failed to close HTTP client. '{}'", e.getMessage());
            }
        }
    }

    /**
     * Fetches one device table and merges it into the caller's deviceMap, which it mutates: every
     * device when checkTags is false, otherwise only devices carrying at least one of tags. On
     * success the result wraps that same map.
     */
    private ImporterResult doHttpRequest(String completeURI, Map<String, String> deviceMap, boolean checkTags, Set<String> tags) {
        //execute HTTP request
        final HttpGet get = new HttpGet(completeURI);
        // A fresh client for each call, chosen by the skipCertificateCheck flag and closed on
        // every return path below.
        final CloseableHttpClient httpClient = httpClientFactory.apply(config.isSkipCertificateCheck());
        //http request execution is in try-catch because of unknown host exception
        final CloseableHttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(get);
            // get HTTP response code
            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Accepts 200 through 299 only; 401 is reported as "Authentication failed", and any
            // other code, such as 404 or 500, is reported with the code in the message.
            if (statusCode < 200 || statusCode >= 300) {

                close(httpClient, httpResponse);
                log.info("PRTG import failed - HTTP response code is not 2xx. Code: '{}'", statusCode);
                if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                    return ImporterResult.builder().errorMessage("Authentication failed").build();
                }
                return ImporterResult.builder()
                        .errorMessage("HTTP response code is not 2xx. Code: " + statusCode)
                        .build();
            }

        } catch (UnknownHostException uhe) {
            log.info("Failed to connect to PRTG. Reason: unknown host");

            close(httpClient, null);
            return ImporterResult.builder()
                    .errorMessage("Failed to connect to PRTG. Reason: unknown host")
                    .build();

        } catch (IOException e) {
            log.info("Failed to connect to PRTG, '{}'", e.getMessage());

            close(httpClient, null);
            return ImporterResult.builder()
                    .errorMessage("Failed to connect to PRTG. Reason: " + e.getMessage())
                    .build();
        }
        PRTGResponse prtgResponse;
        try {
            // Parsing sits outside the request try so that this finally block closes client and
            // response on both outcomes.
            prtgResponse = OBJECT_MAPPER.readValue(httpResponse.getEntity().getContent(), PRTGResponse.class);

        } catch (IOException e) {
            log.warn("PRTG import failed - failed to convert PRTG response, '{}'", e.getMessage());
            return ImporterResult.builder()
                    .errorMessage("Failed to convert response from PRTG")
                    .build();
        } finally {
            close(httpClient, httpResponse);
        }

        //container handler
        if (!checkTags) {
            // Each device maps host to its device name; when a host repeats, the last device read
            // from the set wins.
            if (Objects.nonNull(prtgResponse) && Objects.nonNull(prtgResponse.getDevices()) && !prtgResponse.getDevices().isEmpty()) {
                for (PRTGDevice device : prtgResponse.getDevices()) {
                    deviceMap.put(device.getHost(), device.getDevice());
                }
            }

        }
        //TAGS HANDLING
        if (checkTags) {
            //prtg response has devices, and they are not empty
            if (Objects.nonNull(prtgResponse) && Objects.nonNull(prtgResponse.getDevices()) && !prtgResponse.getDevices().isEmpty()) {
                //get the devices from prtg response
                for (PRTGDevice device : prtgResponse.getDevices()) {
                    //such device has some tags (nonempty/nonnull tags string, let's check for tags in it
                    if (!StringUtils.isEmpty(device.getTags())) {
                        //break down tags from prtg response
                        String[] prtgTags = device.getTags().split(TAGS_DELIMITER);
                        //go through tags list, check tags
                        for (String tag : tags) {
                            //equate them
                            for (String prtgTag : prtgTags) {
                                // Tags "core edge" split into ["core","edge"], so a requested tag
                                // "edge" matches; break leaves only the inner loop, so a device
                                // matching several requested tags is put again with the same
                                // values.
                                if (Objects.equals(prtgTag, tag)) {
                                    deviceMap.put(device.getHost(), device.getDevice());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ImporterResult.builder()
                .deviceMap(deviceMap)
                .build();
    }

    /**
     * Rejects a null config up front with a NullPointerException whose message is "config".
     */
    public PRTGImporter(PRTGConfig config) {
        if (config == null) {
            throw new NullPointerException("config");
        }
        this.config = config;
    }

    /**
     * Later doHttpRequest calls take their clients from this factory.
     */
    public void setHttpClientFactory(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }
}
