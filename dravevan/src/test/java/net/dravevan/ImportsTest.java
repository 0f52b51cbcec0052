/*
 * Runs the program's import paths end to end and checks that each one reaches licensing with
 * exactly the expected addresses. The Basic screen imports are asynchronous, so a Spring listener,
 * registered once before any test, pushes each finished import's result into a queue that
 * basicImport waits on. The NMS syncs instead return their result directly through
 * PrivateImportService. Both helpers clear the licensing server's recorded requests first, and
 * then assertRefusedAddition checks the error message, the failed count and the single addition
 * request. The queue and the licensing request log are shared by every test in the class.
 */
package net.dravevan;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.dravevan.business.importer.ImportResult;
import net.dravevan.schema.AbstractScheduledNmsImporterConfig;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.service.priv.PrivateImportService;
import net.dravevan.service.pub.vaadin.VaadinImportService;
import net.dravevan.stubs.netxms.NetxmsServerStandIn;
import net.dravevan.stubs.powercode.PowercodeServerStandIn;
import net.dravevan.stubs.prtg.PrtgServerStandIn;
import net.dravevan.stubs.zabbix.ZabbixServerStandIn;
import net.dravevan.unsorted.event.ImportFinishedEvent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * The Basic import screen's address-list and CSV imports, and each NMS import run as "Save and run sync now" runs it,
 * against its stand-in serving the example data of stubs/: the importer reads exactly the addresses under the
 * configured group, asks licensing to add them, and the stand-in's refusal is the import's result.
 */
public class ImportsTest {

    /**
     * Starts the program once for the whole class, and every helper reaches the context, beans,
     * licensing server, group and administrator through it.
     */
    @ClassRule
    public static final RunningProgram program = new RunningProgram();

    /**
     * Resolved against the working directory, so the stubs folder is expected beside the module
     * directory.
     */
    private static final Path STUBS = Paths.get("..", "stubs");
    /**
     * Every NMS sync test expects exactly this set; it is compared as a set, so the order the
     * importer sends does not matter.
     */
    private static final Set<String> ROUTERS = Sets.newHashSet("127.0.0.11", "127.0.0.12");
    /**
     * Never cleared, so a result that arrives after its test's poll has timed out would be
     * returned to the next basicImport call.
     */
    private static final BlockingQueue<ImportResult> basicImportsFinished = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void listenForBasicImportsFinished() {
        // The cast fixes the lambda's target type to plain ApplicationEvent, so the instanceof
        // filter inside is needed to skip every other event.
        program.context().addApplicationListener((ApplicationListener<ApplicationEvent>) event -> {
            if (event instanceof ImportFinishedEvent) {
                basicImportsFinished.add(((ImportFinishedEvent) event).getBasicImportResult());
            }
        });
    }

    // Address-list import
    @Test
    public void addressListImportAsksLicensingForTheListedAddresses() throws Exception {
        // Mixes ", " and ";" as separators; all three addresses must come out of the parse.
        ImportResult result = basicImport(imports -> imports.importFromAddressListAsync(
                "127.0.0.41, 127.0.0.42;127.0.0.43", program.group()));
        assertRefusedAddition(result, Sets.newHashSet("127.0.0.41", "127.0.0.42", "127.0.0.43"));
    }

    // CSV import
    @Test
    public void csvImportAsksLicensingForTheFilesAddresses() throws Exception {
        // The expected set holds only the two data rows, so with the flag true the header row must
        // not reach licensing as an address.
        ImportResult result = basicImport(imports -> imports.importFromCsvFileAsync(
                "address,description\n127.0.0.44,core router\n127.0.0.45,edge router\n", true, program.group()));
        assertRefusedAddition(result, Sets.newHashSet("127.0.0.44", "127.0.0.45"));
    }

    // NetXMS sync
    @Test
    public void netxmsSyncAsksLicensingForTheContainersNodes() throws Exception {
        // Built with port 0, and the real port is read back with getPort after start; the
        // credentials must match the ones put into the config.
        NetxmsServerStandIn netxms = new NetxmsServerStandIn(0, "admin", "netxms", STUBS.resolve("netxms-server/objects.txt"));
        netxms.start();
        try {
            NetxmsConfig config = new NetxmsConfig();
            config.setServerAddress("localhost");
            config.setServerPort(netxms.getPort());
            config.setUsername("admin");
            config.setPassword("netxms");
            config.getContainers().add("Routers");
            // syncNow returns only once the import has finished, so no waiting is needed here.
            assertRefusedAddition(syncNow(config), ROUTERS);
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            netxms.stop();
        }
    }

    // Zabbix sync
    @Test
    public void zabbixSyncAsksLicensingForTheGroupsHosts() throws Exception {
        ZabbixServerStandIn zabbix = new ZabbixServerStandIn(0, "Admin", "zabbix", STUBS.resolve("zabbix-server/hosts.json"));
        zabbix.start();
        try {
            ZabbixConfig config = new ZabbixConfig();
            config.setServerUrl("http://localhost:" + zabbix.getPort());
            config.setUsername("Admin");
            config.setPassword("zabbix");
            config.getGroups().add("Routers");
            assertRefusedAddition(syncNow(config), ROUTERS);
        } finally {
            zabbix.stop();
        }
    }

    // PRTG sync
    @Test
    public void prtgSyncAsksLicensingForTheGroupsDevices() throws Exception {
        PrtgServerStandIn prtg = new PrtgServerStandIn(0, "prtgadmin", "1234567890", STUBS.resolve("prtg-server/devices.txt"));
        prtg.start();
        try {
            PRTGConfig config = new PRTGConfig();
            config.setServerUrl("http://localhost:" + prtg.getPort());
            config.setUsername("prtgadmin");
            config.setPassword("1234567890");
            config.getContainers().add("#1000");
            assertRefusedAddition(syncNow(config), ROUTERS);
        } finally {
            prtg.stop();
        }
    }

    // Powercode sync (the importer always calls port 444)
    @Test
    public void powercodeSyncAsksLicensingForTheEquipment() throws Exception {
        // The token set below must equal the key this server was built with.
        PowercodeServerStandIn powercode = new PowercodeServerStandIn(444, "secret-key", STUBS.resolve("powercode-server/equipment.txt"));
        powercode.start();
        try {
            PowercodeConfig config = new PowercodeConfig();
            config.setServerUrl("localhost");
            config.setToken("secret-key");
            config.setSkipCertificateCheck(true);
            assertRefusedAddition(syncNow(config), ROUTERS);
        } finally {
            powercode.stop();
        }
    }

    /**
     * Saves the configuration for the group before running it, then runs the import synchronously
     * as the administrator. The licensing log is cleared first, so only this import's requests are
     * asserted.
     */
    private static ImportResult syncNow(AbstractScheduledNmsImporterConfig config) throws Exception {
        program.licensingServer().getRequests().clear();
        PrivateImportService importService = program.bean(PrivateImportService.class);
        importService.saveConfig(config, program.group());
        return importService.importDevicesNow(config, program.group(), program.admin());
    }

    /**
     * Starts an import as the Basic import screen does, for the signed-in administrator, and waits for its end.
     */
    private static ImportResult basicImport(Consumer<VaadinImportService> start) throws Exception {
        program.licensingServer().getRequests().clear();
        // The UI session is closed as soon as the import has been started; the import carries on
        // and reports its end through the listener's queue.
        try (AutoCloseable ui = program.signInToUi(program.admin())) {
            start.accept(program.bean(VaadinImportService.class));
        }
        // Returns null after 60 seconds without an event, and the first getter call in
        // assertRefusedAddition then throws instead of asserting.
        return basicImportsFinished.poll(60, TimeUnit.SECONDS);
    }

    private static void assertRefusedAddition(ImportResult result, Set<String> addresses) {
        // Every address is counted as failed, so the failed count must equal the size of the
        // expected set.
        assertEquals("Invalid license key", result.getImporterErrorMessage());
        assertEquals(addresses.size(), result.getFailed());
        // Each recorded request is the path, a space and then the body, so the prefix both selects
        // addition calls and marks where the body starts.
        List<String> additions = program.licensingServer().getRequests().stream()
                .filter(request -> request.startsWith("/api/v2/addition ")).collect(Collectors.toList());
        // All addresses must go in one addition request; for example, the three listed addresses
        // give one request, not three.
        assertEquals(1, additions.size());
        String body = additions.get(0).substring("/api/v2/addition ".length());
        // The body's "addresses" array is compared as a set, so both the order and any repeats are
        // ignored.
        assertEquals(addresses, new HashSet<>(JSON.parseObject(body).getJSONArray("addresses").toJavaList(String.class)));
    }

    /**
     * A password containing "&" and a space must reach the PRTG server intact. Otherwise the login
     * fails, no devices are read, and no addition request for ROUTERS is made.
     */
    @Test
    public void prtgSyncSendsAPasswordWithAnAmpersandAndASpace() throws Exception {
        PrtgServerStandIn prtg = new PrtgServerStandIn(0, "prtgadmin", "pass&word 1", STUBS.resolve("prtg-server/devices.txt"));
        prtg.start();
        try {
            PRTGConfig config = new PRTGConfig();
            config.setServerUrl("http://localhost:" + prtg.getPort());
            config.setUsername("prtgadmin");
            config.setPassword("pass&word 1");
            config.getContainers().add("#1000");
            assertRefusedAddition(syncNow(config), ROUTERS);
        } finally {
            prtg.stop();
        }
    }
}
