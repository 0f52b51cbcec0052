package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.business.licensing.event.LicenseKeyStateChangeEvent;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Schedule;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.stubs.device.NetworkDeviceStandIn;
import net.dravevan.system.service.Service;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.OkState;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The REST API of the program in its normal state, over HTTP, with a token made as the API tokens screen makes it.
 * Devices: the router stand-in at 127.0.0.1 (discovered, two backups) and 127.0.0.75, which answers no port.
 */
public class RestApiTest {

    @ClassRule
    public static final RunningProgram program = new RunningProgram(
            "--dravevan.core.inter-connection-delay=10", "--dravevan.core.connect-timeout=3000",
            "--dravevan.core.cli-expect-timeout=3000", "--dravevan.core.max-backup-timeout=10000");

    /**
     * One client serves every request of the class.
     */
    private static final HttpClient http = HttpClient.newHttpClient();
    private static final ObjectMapper json = new ObjectMapper();
    /**
     * Set once in setup; the health test appends to it to make a wrong token.
     */
    private static String token;
    /**
     * The UI sign-in stays open for the whole class and is closed in stopRouter.
     */
    private static AutoCloseable ui;
    private static NetworkDeviceStandIn router;
    private static Path config;
    private static Device routerDevice;
    private static Device unreachable;
    private static Backup first;
    private static Backup second;

    @BeforeClass
    public static void tokenAndRouterWithTwoBackups() throws Exception {
        token = program.bean(PrivateUserManagementService.class).createToken(program.group()).getToken();
        config = program.dataDir().toPath().resolve("running-config.txt");
        // Written before the router starts, so its first backup holds the first description.
        writeConfig("first");
        ui = program.signInToUi(program.admin());
        router = program.startRouter(config);
        program.setDefaultSshPort(router.getSshPort());

        // The order in which addDevices returns them is not relied on; each device is picked out
        // by its address.
        for (Device device : program.addDevices("127.0.0.1", "127.0.0.75")) {
            if (device.getAddress().equals("127.0.0.1")) {
                routerDevice = device;
            } else {
                unreachable = device;
            }
        }
        first = program.awaitBackup(routerDevice, "first");
        writeConfig("second");
        // The rewritten file makes the second backup differ from the first.
        program.bean(PrivateDeviceService.class).backupNow(Collections.singleton(routerDevice));
        second = program.awaitBackup(routerDevice, "second");
        // Waits for the device that answers no port to finish its jobs, so the tests start with
        // both devices idle.
        program.awaitIdle(unreachable);
    }

    @AfterClass
    public static void stopRouter() throws Exception {
        ui.close();
        router.stop();
    }

    @Test
    public void unknownPathsGetTheApisOwnAnswersWhileTheUiIsStillServed() throws Exception {
        // The 301 is read as it is because get() does not follow redirects.
        assertAnswer("/api/v1/devices", 301, "Api version 1 is no longer supported.");
        assertAnswer("/api/v2/nonexistent", 404, "URL is not supported by the API");
        // The UI root and a UI script are still served outside the API path.
        assertEquals(200, get("/").getResponseCode());
        assertEquals(200, get("/VAADIN/vaadinBootstrap.js").getResponseCode());
    }

    @Test
    public void healthNeedsAToken() throws Exception {
        // Health
        assertEquals("OK", api("GET", "/health", null, 200).at("/data/status").asText());
        // A missing Authorization header and a token with an extra character are refused alike.
        assertEquals("Authentication failed", send("GET", "/health", null, null, 401).get("message").asText());
        assertEquals("Authentication failed", send("GET", "/health", null, token + "x", 401).get("message").asText());
    }

    @Test
    public void schedulesAreListedAndReadById() throws Exception {
        // Read schedules
        Schedule daily = program.bean(ScheduleRepository.class).findByGroupAndIsDefaultIsTrue(program.group());

        JsonNode list = api("GET", "/schedules", null, 200);
        // The group holds only its default schedule.
        assertEquals(1, list.at("/paginator/totalElements").asInt());
        assertEquals(daily.getId().longValue(), list.at("/data/0/id").asLong());
        JsonNode one = api("GET", "/schedules/" + daily.getId(), null, 200).get("data");
        assertEquals(daily.getCronExpression(), one.get("cronExpression").asText());
        assertEquals(daily.getName(), one.get("name").asText());
        // An unknown id answers 404 with the id in the message.
        assertEquals("Schedule with id 999999 not found", api("GET", "/schedules/999999", null, 404).get("message").asText());
    }

    @Test
    public void devicesAreReadWithTheirScheduleAndConnections() throws Exception {
        // Read devices
        JsonNode list = api("GET", "/devices", null, 200);
        assertEquals(2, list.at("/paginator/totalElements").asInt());
        assertEquals(new HashSet<>(Arrays.asList("127.0.0.1", "127.0.0.75")), values(list.get("data"), "address"));

        JsonNode plain = api("GET", "/devices/" + routerDevice.getId(), null, 200).get("data");
        assertEquals("CISCO", plain.get("vendor").asText());
        // path() returns a missing node of size 0 when the field is absent, so this passes whether
        // connections is left out or empty.
        assertEquals(0, plain.path("connections").size());
        // attr=s adds the schedule to the answer and attr=c adds the connections; without attr the
        // connections stay empty.
        assertEquals(program.bean(ScheduleRepository.class).findByGroupAndIsDefaultIsTrue(program.group()).getId().longValue(),
                api("GET", "/devices/" + routerDevice.getId() + "?attr=s", null, 200).at("/data/schedule/id").asLong());
        JsonNode connection = api("GET", "/devices/" + routerDevice.getId() + "?attr=c", null, 200).at("/data/connections/0");
        assertEquals("SSH", connection.get("type").asText());
        assertEquals(router.getSshPort(), connection.get("port").asInt());
        assertEquals("enable", connection.get("enablePassword").asText());
        // The connection and its credentials come back with their passwords included.
        assertEquals("admin", connection.at("/credentials/0/password").asText());

        assertEquals(routerDevice.getId().longValue(), api("GET", "/devices/findByAddress/127.0.0.1", null, 200).at("/data/id").asLong());
        assertEquals("Device with address 127.0.0.9 not found",
                api("GET", "/devices/findByAddress/127.0.0.9", null, 404).get("message").asText());
        // The space in the description is encoded as %20.
        JsonNode described = api("GET", "/devices/findByDescription/DEVICE%20127.0.0.7", null, 200);
        assertEquals(Collections.singleton("127.0.0.75"), values(described.get("data"), "address"));
        assertEquals("Device with id 999999 not found", api("GET", "/devices/999999", null, 404).get("message").asText());
    }

    @Test
    public void devicesWithChangedBackupsAreFoundWithinTheirTime() throws Exception {
        // Devices with changed backups
        JsonNode changed = api("GET", "/devices/findByChangedBackup?since=" + first.getCreateTime(), null, 200).get("data");
        // since is the first backup's create time, so the window includes both backups.
        assertEquals(1, changed.size());
        assertEquals("127.0.0.1", changed.at("/0/address").asText());
        assertEquals(new HashSet<>(Arrays.asList(first.getId().toString(), second.getId().toString())),
                values(changed.at("/0/backups"), "id"));

        // An until one below the first backup's time ends the window before any backup, so the
        // list is empty.
        assertEquals(0, api("GET", "/devices/findByChangedBackup?since=1&until=" + (first.getCreateTime() - 1), null, 200)
                .get("data").size());
        // since 2 with until 1 is rejected with 400.
        assertEquals("'until' must not be less then 'since'",
                api("GET", "/devices/findByChangedBackup?since=2&until=1", null, 400).get("message").asText());
    }

    @Test
    public void creatingChangingAndDeletingADeviceAskLicensingWhichRefuses() throws Exception {
        // Create / update / delete device
        assertEquals("Invalid license key",
                api("POST", "/devices", "{\"address\":\"127.0.0.77\",\"description\":\"new\"}", 422).get("message").asText());
        assertTrue(lastLicensingRequest("addition").contains("\"127.0.0.77\""));
        api("GET", "/devices/findByAddress/127.0.0.77", null, 404);

        String path = "/devices/" + unreachable.getId();
        // A change of description and schedule alone succeeds; this answer holds description at
        // the top level rather than under data.
        assertEquals("patched", api("PATCH", path, "{\"description\":\"patched\",\"scheduleId\":-1}", 200).get("description").asText());
        // An address change asks licensing with both the old and the new address, and is refused.
        assertEquals("Invalid license key",
                api("PATCH", path, "{\"address\":\"127.0.0.78\",\"description\":\"moved\"}", 422).get("message").asText());
        assertTrue(lastLicensingRequest("change").contains("\"127.0.0.75\""));
        assertTrue(lastLicensingRequest("change").contains("\"127.0.0.78\""));

        // The delete message ends with a period, unlike the add and change messages.
        assertEquals("Invalid license key.", api("DELETE", path, null, 422).get("message").asText());
        assertTrue(lastLicensingRequest("removal").contains("\"127.0.0.75\""));
        // After the refusals the device keeps its address and the patched description.
        JsonNode kept = api("GET", path, null, 200).get("data");
        assertEquals("127.0.0.75", kept.get("address").asText());
        assertEquals("patched", kept.get("description").asText());
    }

    @Test
    public void backupsAreListedAndTheLatestFound() throws Exception {
        // Read backups
        JsonNode all = api("GET", "/devices/" + routerDevice.getId() + "/backups", null, 200);
        assertEquals(new HashSet<>(Arrays.asList(first.getId().toString(), second.getId().toString())), values(all.get("data"), "id"));

        JsonNode latest = api("GET", "/devices/" + routerDevice.getId() + "/backups/latest", null, 200).get("data");
        assertEquals(second.getId().longValue(), latest.get("id").asLong());
        assertEquals(second.getType().toString(), latest.get("type").asText());
        JsonNode byId = api("GET", "/devices/backups/latest?id=" + routerDevice.getId(), null, 200).get("data");
        assertEquals(1, byId.size());
        assertEquals("127.0.0.1", byId.at("/0/address").asText());
        assertEquals(second.getId().longValue(), byId.at("/0/backup/id").asLong());
        assertEquals("Devices not found {999999}", api("GET", "/devices/backups/latest?id=999999", null, 404).get("message").asText());
    }

    @Test
    public void backupDiffShowsTheChangedLine() throws Exception {
        // Backup diff
        JsonNode diff = api("GET", "/backups/diff?origId=" + first.getId() + "&revId=" + second.getId(), null, 200).get("data");
        assertEquals("127.0.0.1", diff.at("/origDeviceInfo/address").asText());
        List<JsonNode> changed = new ArrayList<>();
        // Only CHANGED groups are collected; unchanged lines come in groups of other types.
        diff.get("lineGroups").forEach(group -> {
            if (group.get("type").asText().equals("CHANGED")) {
                changed.add(group);
            }
        });
        // Exactly one changed group, since the two config files differ only in the description
        // line.
        assertEquals(1, changed.size());
        assertEquals(" description first", changed.get(0).at("/originalLines/0/text").asText());
        assertEquals(" description second", changed.get(0).at("/revisedLines/0/text").asText());
        assertEquals("Backup with ID: 999999 not found",
                api("GET", "/backups/diff?origId=999999&revId=" + second.getId(), null, 404).get("message").asText());
    }

    @Test
    public void discoveryAndBackupAreTriggeredUnlessTheServiceIsStopped() throws Exception {
        // Trigger discovery / backup
        program.awaitIdle(routerDevice);
        // Both devices are made idle first, so jobs still running from setup or other tests do not
        // change the counts below.
        program.awaitIdle(unreachable);
        JsonNode discovery = api("PATCH", "/jobs/discovery?id=" + routerDevice.getId(), null, 202).get("data");
        assertEquals(1, discovery.get("accepted").asInt());
        assertEquals(0, discovery.get("refused").asInt());
        assertEquals(0, discovery.get("unManaged").asInt());
        // Only the device that answers no port is undiscovered, so one device is accepted.
        assertEquals(1, api("PATCH", "/jobs/discovery/undiscovered", null, 202).at("/data/accepted").asInt());
        program.awaitIdle(routerDevice);
        assertEquals(1, api("PATCH", "/jobs/backup?id=" + routerDevice.getId(), null, 202).at("/data/accepted").asInt());
        program.awaitIdle(routerDevice);
        program.awaitIdle(unreachable);

        Service service = program.bean(ServiceRegistry.class).getService("Discovery & Backup");
        // Stopped inside try and restarted in finally, so later tests find the service running.
        service.stop();
        try {
            assertEquals("Cannot backup devices, 'Discovery & Backup' service is stopped",
                    api("PATCH", "/jobs/backup?id=" + routerDevice.getId(), null, 422).get("message").asText());
            // The discovery message differs from the backup one: it lacks the word service.
            assertEquals("Cannot discover devices, 'Discovery & Backup' is stopped",
                    api("PATCH", "/jobs/discovery?id=" + routerDevice.getId(), null, 422).get("message").asText());
        } finally {
            service.start();
        }
    }

    @Test
    public void outsideTheNormalStateOnlyHealthIsServed() throws Exception {
        // the state gate before the token check
        program.context().publishEvent(new LicenseKeyStateChangeEvent(RunningProgram.LICENSE_KEY, LicenseKeyState.DENIED));
        try {
            // The published DENIED event moves the program into the key error state, which is
            // awaited before any request.
            program.awaitState(LicenseKeyErrorState.class);
            // Even a valid token gets 503 in this state.
            assertEquals("License key used by Dravevan is invalid", api("GET", "/devices", null, 503).get("message").asText());
            // Without a token the answer is 503 too, with the code repeated in the body.
            assertEquals(503, send("GET", "/devices", null, null, 503).get("code").asInt());
            // Health is still served and reports ERROR.
            assertEquals("ERROR", api("GET", "/health", null, 200).at("/data/status").asText());
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests in the
            // error state.
            program.context().publishEvent(new LicenseKeyStateChangeEvent(RunningProgram.LICENSE_KEY, LicenseKeyState.OK));
            program.awaitState(OkState.class);
            RunningProgram.await("Discovery & Backup running",
                    () -> program.bean(ServiceRegistry.class).getService("Discovery & Backup").isRunning());
        }
        // The API serves normally again once the state is restored.
        api("GET", "/devices", null, 200);
    }

    private static JsonNode api(String method, String path, String body, int status) throws Exception {
        return send(method, path, body, token, status);
    }

    private static JsonNode send(String method, String path, String body, String bearer, int status) throws Exception {
        // Every path is prefixed with /api/v2; a null body sends none.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + program.port() + "/api/v2" + path))
                .header("Accept", "application/json").header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (bearer != null) {
            request.header("Authorization", "Bearer " + bearer);
        }
        HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // The failure message carries the method, the path and the response body.
        assertEquals(method + " " + path + ": " + response.body(), status, response.statusCode());
        // The body must be JSON, even for error answers.
        return json.readTree(response.body());
    }

    private static Set<String> values(JsonNode array, String field) {
        Set<String> values = new HashSet<>();
        // A set, so order and duplicates do not matter.
        array.forEach(element -> values.add(element.get(field).asText()));
        return values;
    }

    private static String lastLicensingRequest(String endpoint) {
        List<String> requests = program.licensingServer().getRequests().stream()
                .filter(request -> request.startsWith("/api/v2/" + endpoint + " ")).collect(Collectors.toList());
        assertTrue(endpoint, !requests.isEmpty());
        // The last request stored is the most recent one.
        String request = requests.get(requests.size() - 1);
        assertTrue(request, request.contains(RunningProgram.LICENSE_KEY));
        return request;
    }

    private static void writeConfig(String description) throws Exception {
        Files.write(config, RunningProgram.routerConfig(description).getBytes(StandardCharsets.UTF_8));
    }

    private static void assertAnswer(String path, int status, String message) throws Exception {
        HttpURLConnection connection = get(path);
        assertEquals(path, status, connection.getResponseCode());
        // HttpURLConnection throws from getInputStream for error codes, so bodies with status 400
        // and above come from getErrorStream.
        try (InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String json = IOUtils.toString(body, StandardCharsets.UTF_8);
            assertTrue(json, json.contains("\"message\":\"" + message + "\""));
        }
    }

    private static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + program.port() + path).openConnection();
        // Redirects are not followed, so a 301 is seen as it is.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    @Test
    public void discoveryAndBackupWithoutIdsRunOnEveryDevice() throws Exception {
        // Trigger discovery / backup of all devices
        program.awaitIdle(routerDevice);
        program.awaitIdle(unreachable);
        // Both devices are accepted for discovery when no id is given.
        assertEquals(2, api("PATCH", "/jobs/discovery", null, 202).at("/data/accepted").asInt());
        program.awaitIdle(routerDevice);
        program.awaitIdle(unreachable);
        JsonNode backup = api("PATCH", "/jobs/backup", null, 202).get("data");
        assertEquals(1, backup.get("accepted").asInt());
        // The router is accepted for backup, while the device that answers no port, never
        // discovered, is sent for discovery instead.
        assertEquals(1, backup.get("sentForDiscovery").asInt());
        program.awaitIdle(routerDevice);
        program.awaitIdle(unreachable);
    }
}
