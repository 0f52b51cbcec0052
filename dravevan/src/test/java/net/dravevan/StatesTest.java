package net.dravevan;

import static net.dravevan.RunningProgram.LICENSE_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.business.licensing.LicenseSynchronizationService;
import net.dravevan.business.licensing.event.LicenseKeyStateChangeEvent;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.system.service.Service;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.state.states.DatabaseErrorState;
import net.dravevan.system.state.states.LicenseKeyConfirmationState;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.system.state.states.OkState;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.dao.DataAccessException;
import org.springframework.transaction.CannotCreateTransactionException;

/**
 * The state pages (database lost, licence key refused, licensing offline, licence key changed in the
 * properties file) and the service status page, seen in a browser. Each test leaves the program in its normal state
 * but the last, which stops the licensing stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatesTest {

    private static final String NEW_KEY = "ZYXWV-UTSRQ-PONML-KJIHG-FEDCB-AZYXWVUT";

    @ClassRule
    public static RunningProgram program = new RunningProgram("--dravevan.server.scheduler.period-properties-observe=1");

    @Test
    public void a_serviceStatus() throws Exception {
        // the service status page, open without login, lists every service with its running state
        Browser browser = new Browser(program.port()).go("system");
        assertTrue(browser.shows("<h2>Services</h2>"));
        ServiceRegistry services = program.bean(ServiceRegistry.class);
        List<Service> all = new ArrayList<>(services.getSystemServices());
        all.addAll(services.getGroupServices());
        for (Service service : all) {
            assertTrue(service.getName(), browser.shows(status(service.getName(), service.isRunning())));
        }
        assertTrue(browser.shows(status("Discovery & Backup", true)));
        assertTrue(browser.shows(status("Licensing offline", false)));
    }

    @Test
    public void b_databaseLostAndFound() throws Exception {
        // with the database gone the program shows the database-lost page and stops its jobs; once the
        // database is back, the page's check brings the program back
        File database = new File(program.dataDir(), "database");
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:" + database + "/dravevan", "SA", "")) {
            connection.createStatement().execute("SHUTDOWN");
        }
        Path away = Files.move(database.toPath(), new File(program.dataDir(), "database.away").toPath());
        Files.createFile(database.toPath());
        PrivateUserManagementService users = program.bean(PrivateUserManagementService.class);
        ServiceRegistry services = program.bean(ServiceRegistry.class);
        Browser browser;
        try {
            // the pool hands out the connections it checked in the last seconds, then finds none
            RunningProgram.await("no transaction", () -> {
                try {
                    users.findAllAccounts();
                } catch (CannotCreateTransactionException e) {
                    return true;
                } catch (DataAccessException e) {
                    // a pooled connection the shutdown closed
                }
                return false;
            });
            program.awaitState(DatabaseErrorState.class);
            browser = new Browser(program.port());
            assertTrue(browser.shows("Database connection lost"));
            assertFalse(services.getService("Discovery & Backup").isRunning());
        } finally {
            Files.delete(database.toPath());
            Files.move(away, database.toPath());
        }

        Thread.sleep(3000);
        browser.poll();
        program.awaitState(OkState.class);
        RunningProgram.await("Discovery & Backup running", () -> services.getService("Discovery & Backup").isRunning());
        assertEquals(1, users.findAllAccounts().size());
    }

    @Test
    public void c_licenceKeyChangedInPropertiesFile() throws Exception {
        // a new key written into the properties file asks for confirmation; discard writes the old key back
        writePropertiesKey(NEW_KEY);
        program.awaitState(LicenseKeyConfirmationState.class);
        Browser browser = new Browser(program.port());
        assertTrue(browser.shows("New license key     : <b>" + NEW_KEY));
        browser.click("Discard");
        assertEquals(LICENSE_KEY, propertiesKey());
        program.awaitState(OkState.class);

        // confirm asks licensing about the new key, which refuses it: the key stays unconfirmed
        writePropertiesKey(NEW_KEY);
        program.awaitState(LicenseKeyConfirmationState.class);
        browser = new Browser(program.port());
        assertTrue(browser.click("Confirm").shows("Invalid license key"));
        assertRefreshAsked(NEW_KEY);
        assertEquals(LICENSE_KEY, program.group().getLicenseKey());
        program.awaitState(LicenseKeyConfirmationState.class);

        browser.click("Discard");
        program.awaitState(OkState.class);
    }

    @Test
    public void d_refusedLicenceKeyReplaced() throws Exception {
        // on the licence error page a new key is sent to licensing; refused, it changes nothing
        program.context().publishEvent(new LicenseKeyStateChangeEvent(LICENSE_KEY, LicenseKeyState.DENIED));
        program.awaitState(LicenseKeyErrorState.class);
        Browser browser = new Browser(program.port());
        assertTrue(browser.type("License key", NEW_KEY).click("Confirm").shows("Invalid license key"));
        assertTrue(browser.shows("Try again"));
        assertRefreshAsked(NEW_KEY);
        assertEquals(LICENSE_KEY, propertiesKey());
        assertEquals(LICENSE_KEY, program.group().getLicenseKey());
        program.awaitState(LicenseKeyErrorState.class);

        program.context().publishEvent(new LicenseKeyStateChangeEvent(LICENSE_KEY, LicenseKeyState.OK));
        program.awaitState(OkState.class);
    }

    @Test
    public void e_licensingOffline() throws Exception {
        // licensing out of reach puts the program in the licensing offline state: the offline check runs,
        // licence sync stops, and during a short outage the login page stays open
        program.licensingServer().stop();
        program.bean(LicenseSynchronizationService.class).synchronizeDevices();
        program.awaitState(LicensingOfflineState.class);
        ServiceRegistry services = program.bean(ServiceRegistry.class);
        RunningProgram.await("licensing offline check running", () -> services.getService("Licensing offline").isRunning());
        assertFalse(services.getService("License synchronization").isRunning());
        assertTrue(new Browser(program.port()).shows("Forgot password?"));
    }

    private static String status(String service, boolean running) {
        return "<td>" + service + "</td><td><span style=\\\"color:" + (running ? "green" : "red");
    }

    private static File propertiesFile() {
        return new File(program.dataDir(), "dravevan.properties");
    }

    private static String propertiesKey() throws Exception {
        String properties = new String(Files.readAllBytes(propertiesFile().toPath()), StandardCharsets.UTF_8);
        return properties.replaceAll("(?s).*\nlicense\\.key *= *([^\n]*)\n.*", "$1");
    }

    private static void writePropertiesKey(String key) throws Exception {
        String properties = new String(Files.readAllBytes(propertiesFile().toPath()), StandardCharsets.UTF_8);
        Files.write(propertiesFile().toPath(), properties.replaceAll("\nlicense\\.key *= *[^\n]*", "\nlicense.key = " + key)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void assertRefreshAsked(String key) {
        List<String> requests = program.licensingServer().getRequests();
        String last = requests.get(requests.size() - 1);
        assertTrue(last, last.startsWith("/api/v2/refresh ") && last.contains("\"" + key + "\""));
    }
}
