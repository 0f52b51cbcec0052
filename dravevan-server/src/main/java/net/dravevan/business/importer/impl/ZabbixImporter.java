/*
 * Pulls hosts from the Zabbix JSON-RPC API for the configured host groups into an ordered
 * address-to-description map. doImport builds an HTTP client and an API object through two
 * replaceable factories, logs in, resolves group names to IDs and lists the hosts in those groups.
 * It then asks for each host's interfaces and keeps one address per host. A setup error gives an
 * "Invalid server URL" result, a later error gives a connection error result, and the API object
 * is destroyed once init has run.
 */
package net.dravevan.business.importer.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.github.hengyunabc.zabbix.api.DefaultZabbixApi;
import io.github.hengyunabc.zabbix.api.RequestBuilder;
import io.github.hengyunabc.zabbix.api.ZabbixApi;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.dravevan.business.importer.HttpClientFactory;
import net.dravevan.business.importer.Importer;
import net.dravevan.business.importer.ImporterResult;
import net.dravevan.schema.ImporterType;
import net.dravevan.schema.ZabbixConfig;

import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class ZabbixImporter implements Importer {

    private static final Logger log = LoggerFactory.getLogger(ZabbixImporter.class);

    private final ZabbixConfig config;

    private HttpClientFactory httpClientFactory = new HttpClientFactory();
    private BiFunction<String, CloseableHttpClient, DefaultZabbixApi> apiProvider = DefaultZabbixApi::new;

    public ZabbixImporter(ZabbixConfig config) {
        Assert.notNull(config, "Config must not be null");

        this.config = config;
    }

    @Override
    public ImporterType getType() {
        return ImporterType.ZABBIX;
    }

    @Override
    public ImporterResult doImport() {
        Map<String, String> devices = new LinkedHashMap<>();

        log.debug("Started import from Zabbix.");

        ZabbixApi zApi;
        CloseableHttpClient httpClient = null;
        try {
            // The flag decides whether the client skips certificate checks.
            httpClient = httpClientFactory.apply(config.isSkipCertificateCheck());
            zApi = apiProvider.apply(config.getServerUrl() + "/api_jsonrpc.php", httpClient);
        } catch (RuntimeException ex) { // mostly when wrong URL is present
            // The client is closed here only if it was built before the failure; on success it is
            // handed to the API and not closed in this method.
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (IOException closeEx) {
                    log.debug("Failed to close HTTP client.", closeEx);
                }
            }
            return ImporterResult.builder().errorMessage("Invalid server URL").build();
        }

        zApi.init();

        try {
            boolean loginSuccessful = zApi.login(config.getUsername(), config.getPassword());

            // A false login result becomes an exception so that it takes the same error path as
            // API failures.
            if (!loginSuccessful) {
                throw new ZabbixImporterException("Login to '" + config.getServerUrl() + "' failed.");
            }

            JSONObject filter = new JSONObject();
            // The filter matches groups by name, using the whole configured list in one request.
            filter.put("name", config.getGroups());

            log.trace("Requesting {} groups from Zabbix API.", config.getGroups().size());
            JSONObject groupsResponse = zApi.call(
                    RequestBuilder.newBuilder().method("hostgroup.get").paramEntry("filter", filter).build()
            );
            JSONArray groups = groupsResponse.getJSONArray("result");
            String[] groupIds = new String[groups.size()];

            // Any configured name with no matching group makes the counts differ, which fails the
            // import before any hosts are requested.
            if (groups.size() != config.getGroups().size()) {
                throw new ZabbixImporterException("One or more of configured groups were not found.");
            }

            log.trace("Zabbix API responded with {} groups.", groups.size());
            for (int i = 0; i < groups.size(); i++) {
                groupIds[i] = groups.getJSONObject(i).getString("groupid");
            }

            log.trace("Requesting hosts from Zabbix API.");
            JSONObject hostResponse = zApi.call(
                    RequestBuilder.newBuilder().method("host.get").paramEntry("groupids", groupIds).build()
            );

            JSONArray hosts = hostResponse.getJSONArray("result");
            log.trace("Zabbix API responded with '{}' hosts.", hosts.size());
            for (int i = 0; i < hosts.size(); i++) {
                JSONObject hostJson = hosts.getJSONObject(i);
                String nodeId = hostJson.getString("hostid");

                log.trace("Requesting interfaces for node with ID '{}' from Zabbix API.", nodeId);
                JSONObject interfaceResponse = zApi.call(
                        RequestBuilder.newBuilder().method("hostinterface.get").paramEntry("hostids", nodeId).build()
                );

                for (Object interfaceJson : interfaceResponse.getJSONArray("result")) {
                    JSONObject jsonObject = (JSONObject) interfaceJson;
                    // Trying to get "SNMP" and "Agent" interface
                    if (jsonObject.get("type").toString().equals("2") || jsonObject.get("type").equals("1")) {
                        String name = hostJson.getString("host");
                        String dns = jsonObject.get("dns").toString();
                        String ip = jsonObject.get("ip").toString();

                        // A DNS name is preferred over an IP, and the break keeps only the first
                        // interface that yields a non-empty one; an interface with both empty is
                        // passed over for the next.
                        if (!dns.equals("")) {
                            devices.put(dns, name.equals(dns) ? null : name);
                            break;
                        } else if (!ip.equals("")) {
                            devices.put(ip, name.equals(ip) ? null : name);
                            break;
                        }
                    } else {
                        log.trace("Ignoring non-SNMP and non-Agent interfaces of node with ID '{}'.", nodeId);
                    }
                }
            }

        } catch (ZabbixImporterException | RuntimeException e) {
            String message;

            // With a cause, the cause's own cause message is used when present, or else the
            // cause's message; without a cause, the exception's own message is used.
            if (e.getCause() != null) {
                if (e.getCause().getCause() != null && e.getCause().getCause().getMessage() != null) {
                    message = e.getCause().getCause().getMessage();
                } else {
                    message = e.getCause().getMessage();
                }
            } else {
                message = e.getMessage();
            }

            log.debug("Error during connection to Zabbix - '{}'.", message);
            return ImporterResult.builder().errorMessage("Zabbix connection error - " + message).build();
        } finally {
            // Runs on both the success and the error paths once init has been called.
            zApi.destroy();
        }

        log.debug("Importer returning {} addresses.", devices.size());
        return ImporterResult.builder().deviceMap(devices).build();
    }

    /**
     * Both setters reject null with a NullPointerException naming the parameter, so doImport
     * always has a factory to call.
     */
    public void setHttpClientFactory(HttpClientFactory httpClientFactory) {
        if (httpClientFactory == null) {
            throw new NullPointerException("httpClientFactory");
        }
        this.httpClientFactory = httpClientFactory;
    }

    public void setApiProvider(BiFunction<String, CloseableHttpClient, DefaultZabbixApi> apiProvider) {
        if (apiProvider == null) {
            throw new NullPointerException("apiProvider");
        }
        this.apiProvider = apiProvider;
    }

    /**
     * Signals a failed login or missing groups, and doImport catches it alongside runtime errors.
     */
    private static class ZabbixImporterException extends Exception {

        private static final long serialVersionUID = -5887787273154780111L;

        ZabbixImporterException(String message) {
            super(message);
        }

    }

}
