package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SetInteractionTargetDevicesResult;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.HistoryJob;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.ImporterType;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.QDeviceHistoryJob;
import net.dravevan.schema.ScannedDevice;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateHistoryService;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorUpdateDto;
import net.dravevan.service.pub.vaadin.VaadinDeviceInteractionService;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;
import net.dravevan.service.pub.vaadin.VaadinScheduleService;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.stubs.device.NetworkDeviceStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Network scans and config pushes through the services the screens call, the Quartz jobs and the response handlers,
 * against the device stand-in (a router on 127.0.0.1; the pushes reach it as "localhost", so that the scans find
 * 127.0.0.1 as a device not yet added).
 */
public class ScanAndPushTest {

    /**
     * The core's connect, CLI-expect and ping timeouts are set low. An attempt on an address with
     * no device therefore ends quickly next to the one-minute limit of RunningProgram.await that
     * every wait here runs under.
     */
    @ClassRule
    public static RunningProgram program = new RunningProgram("--dravevan.core.connect-timeout=3000",
            "--dravevan.core.cli-expect-timeout=5000", "--dravevan.core.inter-connection-delay=10",
            "--dravevan.core.ping-timeout=1000");

    /**
     * Holds the router's running-configuration file; as a class rule it is created before
     * startRouterAndSignIn runs.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * The first 50 history rows, oldest first by createTime; awaitHistory only finds a job that
     * falls within these 50 rows.
     */
    private static final PageRequest PAGE = new PageRequest(0, 50, Sort.Direction.ASC, "createTime");

    /**
     * Started once in startRouterAndSignIn and stopped in stopRouterAndSignOut; its SSH and Telnet
     * ports are chosen free at start.
     */
    private static NetworkDeviceStandIn router;
    /**
     * Handle from signInToUi; closing it destroys the UI bean store and restores the previous
     * retrieval strategy.
     */
    private static AutoCloseable ui;

    /**
     * Sign-in comes first: startRouter saves the enable password through PrivateCredentialService,
     * and the services read the UI-scoped DravevanUser.
     */
    @BeforeClass
    public static void startRouterAndSignIn() throws Exception {
        ui = program.signInToUi(program.admin());
        router = program.startRouter(folder.newFile("running-config.txt").toPath());
        // Other settings > Default connector settings: SSH and Telnet on the router's ports
        VaadinSettingsService settingsService = program.bean(VaadinSettingsService.class);
        settingsService.updateConnectorGroupConfig(ConnectorGroupUpdateDto.builder()
                .id(settingsService.getDefaultConnectorConfigGroup().getId())
                .name("dravevan")
                .connectorUpdateDtoCollection(Arrays.asList(
                        ConnectorUpdateDto.builder().type(ConnectorType.SSH).enabled(true)
                                .portCollection(Collections.singletonList(router.getSshPort())).build(),
                        ConnectorUpdateDto.builder().type(ConnectorType.TELNET).enabled(true)
                                .portCollection(Collections.singletonList(router.getTelnetPort())).build()))
                .build());
    }

    @AfterClass
    public static void stopRouterAndSignOut() throws Exception {
        // Closes the UI before the router stops; the program itself is closed afterwards by its
        // class rule.
        ui.close();
        router.stop();
    }

    @Test
    public void scanPresetsAreKeptAndAScanFindsTheRouterWhoseAdditionLicensingRefuses() throws Exception {
        // network-scan presets (create, edit, clone, delete) and Scan now
        // add scanned devices, refused by licensing
        VaadinNetworkScanService scans = program.bean(VaadinNetworkScanService.class);
        Group group = program.group();
        NetworkScanConfig preset = new NetworkScanConfig();
        preset.setName("loopback");
        preset.setSubnets(Sets.newHashSet("127.0.0.0/30"));
        preset = scans.createNetworkScanConfig(preset, group);
        NetworkScanConfig edited = preset.copy();
        edited.setDescription("the router");
        edited.setSubnets(Sets.newHashSet("127.0.0.1/32"));
        preset = scans.updateNetworkScanConfig(edited);
        // The clone keeps the edited subnets; it is then removed to check that deletion drops it
        // from the group's presets.
        NetworkScanConfig clone = scans.cloneNetworkScanConfig(preset, "loopback (2)");
        assertEquals(Sets.newHashSet("127.0.0.1/32"), clone.getSubnets());
        assertTrue(scanPresets().containsAll(Arrays.asList("loopback", "loopback (2)")));
        scans.removeNetworkScanConfig(clone);
        assertFalse(scanPresets().contains("loopback (2)"));

        // The scan result is waited on, yet the history row is still polled for by name.
        scans.runScan(preset).get();

        HistoryJob scanned = awaitHistory("scan history of loopback", () -> program.bean(PrivateHistoryService.class)
                .pageAndSearchScanHistoryJob(null, PAGE), "loopback");
        assertEquals("Scan \"loopback\"\nDevice(s) found by scan : 1", scanned.getResult());
        assertEquals("the router", scanned.getDescription());
        List<ScannedDevice> rows = scans.pageScannedDevices(preset, null, new PageRequest(0, 10));
        assertEquals(1, rows.size());
        ScannedDevice row = rows.get(0);
        assertEquals("127.0.0.1", row.getAddress());
        assertEquals("localhost", row.getReverseDns());
        assertTrue(row.getPingAvailable() && row.getSshAvailable() && row.getTelnetAvailable());
        // Not present because the router is only ever added as "localhost", never as 127.0.0.1.
        assertFalse(row.isPresent());

        // Request count before the addition, so assertAdditionAsked looks only at requests made
        // after this point.
        int sent = program.licensingServer().getRequests().size();
        try {
            scans.addScannedDevices(rows);
            fail("the scanned device was added");
        } catch (ServiceException e) {
            assertEquals("Invalid license key", e.getMessage());
        }
        assertAdditionAsked(sent, "127.0.0.1");
        // The refusal leaves no device under that address in the group, and the scanned row still
        // reads as not present.
        assertNull(program.bean(DeviceRepository.class).findByAddressAndGroupId("127.0.0.1", group.getId()));
        assertFalse(scans.pageScannedDevices(preset, null, new PageRequest(0, 10)).get(0).isPresent());
    }

    /**
     * With automatic adding on, the scheduled scan's addition is refused, and the refusal shows up
     * as a failed network-scan import.
     */
    @Test
    public void aScheduledScanAddsWhatItFindsAndReportsTheLicensingRefusal() throws Exception {
        // scheduled scan with "Automatically add discovered devices"
        VaadinNetworkScanService scans = program.bean(VaadinNetworkScanService.class);
        Group group = program.group();
        NetworkScanConfig preset = new NetworkScanConfig();
        preset.setName("every few seconds");
        preset.setSubnets(Sets.newHashSet("127.0.0.1/32"));
        // The Quartz cron "0/4 * * * * ?" fires every 4 seconds, so the first run comes soon after
        // the preset is created.
        preset.setSchedule(program.bean(VaadinScheduleService.class).createSchedule(
                new CreateScheduleDto("0/4 * * * * ?"), group));
        preset.setAddDiscoveredDevices(true);
        int sent = program.licensingServer().getRequests().size();

        preset = scans.createNetworkScanConfig(preset, group);
        try {
            awaitHistory("scan history of the scheduled scan", () -> program.bean(PrivateHistoryService.class)
                    .pageAndSearchScanHistoryJob(null, PAGE), "every few seconds");
            RunningProgram.await("failed scan import", () -> failedScanImport(group).isPresent());
        } finally {
            // Removing the preset in finally stops its schedule, so it cannot keep scanning during
            // later tests, even when a wait times out.
            scans.removeNetworkScanConfig(preset);
        }

        ImportHistoryJob addition = failedScanImport(group).get();
        assertEquals("Invalid license key", addition.getFailCauseMessage());
        // One device was tried and failed (1 failed, 0 succeeded), matching the single address in
        // the /32 subnet.
        assertEquals(1, addition.getFailed());
        assertEquals(0, addition.getSucceed());
        assertAdditionAsked(sent, "127.0.0.1");
        assertNull(program.bean(DeviceRepository.class).findByAddressAndGroupId("127.0.0.1", group.getId()));
    }

    /**
     * Covers push presets: editing, binding and unbinding devices, and cloning. It checks that a
     * clone survives deletion of its source with commands, mode flags and bound devices intact.
     */
    @Test
    public void pushPresetsAreKeptWithTheirDevices() throws Exception {
        // config-push presets (create, edit, select devices, clone, delete)
        VaadinDeviceInteractionService pushes = program.bean(VaadinDeviceInteractionService.class);
        Group group = program.group();
        // These addresses are added directly through DevicesSyncer, bypassing the licensing
        // refusal that blocks scanned additions.
        List<Device> devices = program.addDevices("127.0.0.50", "127.0.0.52").stream().collect(Collectors.toList());
        InteractionConfig preset = new InteractionConfig();
        preset.setName("banner");
        preset.setCommands("banner motd #hi#");
        preset.setRequireEnableMode(true);
        preset.setRequireConfigureMode(true);
        preset = pushes.createInteractionConfig(preset, group);
        preset.setCommands("banner motd #hello#");
        preset.setDescription("greeting");
        preset = pushes.updateInteractionConfig(preset);

        pushes.bindDevicesToInteractionConfig(devices, preset);
        assertEquals(2, pushes.countInteractionConfigDevices(preset, null));
        // Unbinding the second device leaves only the first, so the count drops from 2 to 1.
        pushes.unbindDevicesFromInteractionConfig(devices.subList(1, 2), preset);
        assertEquals(devices.subList(0, 1), pushes.pageInteractionConfigDevices(preset, null, new PageRequest(0, 10)));
        // The clone is made before the source is removed; the later assertions prove it kept the
        // source's data on its own.
        InteractionConfig clone = pushes.cloneInteractionConfig(preset, "banner (2)");
        pushes.removeInteractionConfig(preset);

        Set<String> presets = pushes.getInteractionConfigs(group).stream().map(InteractionConfig::getName).collect(Collectors.toSet());
        assertTrue(presets.contains("banner (2)") && !presets.contains("banner"));
        assertEquals("banner motd #hello#", clone.getCommands());
        assertTrue(clone.isRequireEnableMode() && clone.isRequireConfigureMode());
        assertEquals(devices.subList(0, 1), pushes.pageInteractionConfigDevices(clone, null, new PageRequest(0, 10)));
    }

    /**
     * One push over the discovered router and an undiscovered device yields two output groups:
     * "Output-1" with the router's output and "Un-discovered devices" with the message "Device
     * requires discovery".
     */
    @Test
    public void aPushRunGroupsTheOutputOfItsDevicesAndEndsInThePushHistory() throws Exception {
        // run a push and work with its output groups
        VaadinDeviceInteractionService pushes = program.bean(VaadinDeviceInteractionService.class);
        Device router = discoveredRouter();
        Device unreachable = program.addDevices("127.0.0.51").iterator().next();
        InteractionConfig preset = new InteractionConfig();
        preset.setName("versions");
        preset.setCommands("show version");
        preset = pushes.createInteractionConfig(preset, program.group());
        pushes.bindDevicesToInteractionConfig(Arrays.asList(router, unreachable), preset);

        pushes.runInteraction(preset);

        HistoryJob pushed = awaitHistory("push history of versions", () -> program.bean(PrivateHistoryService.class)
                .pageAndSearchPushHistoryJob(null, PAGE), "versions");
        Map<String, InteractionOutputGroup> groups = pushes.pageInteractionOutputGroups(preset, null, new PageRequest(0, 10))
                .stream().collect(Collectors.toMap(InteractionOutputGroup::getName, group -> group));
        assertEquals(Sets.newHashSet("Output-1", "Un-discovered devices"), groups.keySet());
        assertTrue(output(groups.get("Output-1")).contains("<prompt> show version\nCisco IOS Software"));
        assertEquals("Device requires discovery", output(groups.get("Un-discovered devices")));
        // The router appears in its output group under the address it was added with, "localhost".
        assertEquals("localhost", pushes.pageInteractedDevices(groups.get("Output-1"), null, new PageRequest(0, 10)).get(0).getAddress());
        assertTrue(pushed.getResult().startsWith("Config push \"versions\" finished\n\n"));
        assertTrue(pushed.getResult().contains("Group: Output-1 | Devices: 1\n"));
        assertTrue(pushed.getResult().contains("Group: Un-discovered devices | Devices: 1\n"));

        // output group menu: Set devices as push target
        SetInteractionTargetDevicesResult target = pushes.setInteractionConfigTarget(preset, groups.get("Output-1"));
        // Setting the "Output-1" group as target replaces the preset's devices with that group's
        // one device: 1 set, 0 not found. Afterwards only the router remains bound.
        assertEquals(1, target.getSet());
        assertEquals(0, target.getNotFound());
        assertEquals(Collections.singletonList(router), pushes.pageInteractionConfigDevices(preset, null, new PageRequest(0, 10)));
    }

    @Test
    public void aScheduledPushRunsOnItsSchedule() throws Exception {
        // scheduled push
        VaadinDeviceInteractionService pushes = program.bean(VaadinDeviceInteractionService.class);
        Device router = discoveredRouter();
        InteractionConfig preset = new InteractionConfig();
        preset.setName("scheduled versions");
        preset.setCommands("show version");
        // The cron "0/5 * * * * ?" runs the push every 5 seconds; the devices are bound after
        // creation, so runs before binding have no target.
        preset.setSchedule(program.bean(VaadinScheduleService.class).createSchedule(
                new CreateScheduleDto("0/5 * * * * ?"), program.group()));
        preset = pushes.createInteractionConfig(preset, program.group());
        try {
            pushes.bindDevicesToInteractionConfig(Collections.singleton(router), preset);

            HistoryJob pushed = awaitHistory("push history of the scheduled push", () -> program.bean(PrivateHistoryService.class)
                    .pageAndSearchPushHistoryJob(null, PAGE), "scheduled versions");
            assertTrue(pushed.getResult().contains("Group: Output-1 | Devices: 1\n"));
        } finally {
            // Removing the preset in finally stops its schedule for the remaining tests.
            pushes.removeInteractionConfig(preset);
        }
    }

    private static Set<String> scanPresets() {
        // getX() of the result holds the presets; only their names are compared.
        return program.bean(VaadinNetworkScanService.class).getNetworkScanConfigs(program.group()).getX().stream()
                .map(NetworkScanConfig::getName).collect(Collectors.toSet());
    }

    /**
     * Empty until a failed import from a network scan exists, which makes it usable as an await
     * condition.
     */
    private static Optional<ImportHistoryJob> failedScanImport(Group group) {
        return program.bean(PrivateHistoryService.class).pageAndSearchFailedHistoryJobs(group, null, PAGE).stream()
                .filter(job -> job.getImporterType() == ImporterType.NETWORK_SCAN).findFirst();
    }

    /**
     * Checks only the new requests: e.g. with sentBefore 3 and 5 requests, entries 3 and 4. One of
     * them must start with "/api/v2/addition " and name both the address and the licence key.
     */
    private static void assertAdditionAsked(int sentBefore, String address) {
        List<String> requests = program.licensingServer().getRequests();
        assertTrue(requests.subList(sentBefore, requests.size()).stream().anyMatch(request ->
                request.startsWith("/api/v2/addition ") && request.contains(address) && request.contains(RunningProgram.LICENSE_KEY)));
    }

    private static String output(InteractionOutputGroup group) {
        // Output bytes are decoded as UTF-8 so the text can be compared with the router's replies.
        return new String(group.getOutput(), StandardCharsets.UTF_8);
    }

    /**
     * Lets awaitHistory take either the scan or the push history query as a lambda without a
     * checked exception.
     */
    private interface HistoryPage {
        List<? extends HistoryJob> get();
    }

    /**
     * Polls until a job with exactly this name is on the page, then queries once more to return
     * the first match.
     */
    private static HistoryJob awaitHistory(String what, HistoryPage page, String name) throws Exception {
        RunningProgram.await(what, () -> page.get().stream().anyMatch(job -> name.equals(job.getName())));
        return page.get().stream().filter(job -> name.equals(job.getName())).findFirst().get();
    }

    /**
     * The router, added as "localhost" (as an approved import adds it) and discovered and backed up when added.
     */
    private static synchronized Device discoveredRouter() throws Exception {
        // Reuses the device if an earlier test added it, so the router is added and discovered
        // only once for the class; synchronized keeps two callers from both adding it.
        Device router = program.bean(DeviceRepository.class).findByAddressAndGroupId("localhost", program.group().getId());
        if (router == null) {
            router = program.addDevices("localhost").iterator().next();
            Device added = router;
            // Addition starts discovery; waiting for a device history job, then requiring stored
            // connections, makes sure a push will treat the router as discovered.
            RunningProgram.await("the router discovered and backed up", () -> program.bean(DeviceHistoryJobRepository.class)
                    .count(QDeviceHistoryJob.deviceHistoryJob.device.eq(added)) > 0);
            assertFalse(program.bean(DeviceConnectionRepository.class).findAllByDevice(router).isEmpty());
        }
        return router;
    }
}
