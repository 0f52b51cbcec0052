/*
 * Checks the dashboard metrics and the licensing background jobs against one running program that
 * all tests of the class share. The properties-observer, licence-sync, licence-refresh and
 * reachability periods are set to 1 or 2, so each job repeats within a test's wait. Setup makes
 * the port of a server socket that never accepts the default SSH port, so each device a test adds
 * stays in discovery while the core's job counts are read. The licensingServer field names the
 * licensing server in use; the reachability test swaps in a new instance, and requests() and
 * count() read through the field.
 */
package net.dravevan;

import static net.dravevan.RunningProgram.LICENSE_KEY;
import static net.dravevan.RunningProgram.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.dravevan.business.aaa.AAAHandler;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.core.api.CompositeJobIdTracker;
import net.dravevan.core.api.JobTrackerFactory;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.pub.vaadin.VaadinDashboardService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.stubs.licensing.LicensingServerStandIn;
import net.dravevan.system.service.Service;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.system.state.StateManager;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.system.state.states.OkState;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerKey;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.licensing_dto.dravevan.ProductVersionDto;

/**
 * Dashboard metrics and the licensing background jobs, with short job periods and a
 * licensing stand-in that reports a version newer than the program's (1.0.0-SNAPSHOT) as the latest. The
 * default SSH connector points at a port that accepts connections and never answers, so a device's discovery stays
 * running for the core's 10 s banner wait. Named so that the licensing server goes offline last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicensingJobsTest {

    @ClassRule
    public static RunningProgram program = new RunningProgram(
            "--dravevan.server.scheduler.period-properties-observe=1",
            "--dravevan.server.scheduler.period-license-sync=2",
            "--dravevan.server.scheduler.period-license-refresh=1",
            "--dravevan.server.scheduler.period-licensing-reachability=1")
            .withLatestVersion("1.1.0", "https://downloads.example.test/dravevan/1.1.0", "Faster backups");

    private static ServerSocket silentDevice;
    /**
     * Holds program.licensingServer() until the reachability test replaces it with a new instance
     * on the same port; the request helpers read this field, so they see whichever server is
     * current.
     */
    private static LicensingServerStandIn licensingServer;

    @BeforeClass
    public static void pointSshAtASilentPort() throws Exception {
        licensingServer = program.licensingServer();
        // Port 0 lets the OS choose a free port. The socket listens but accept() is never called,
        // so a TCP connect succeeds while no SSH banner ever arrives.
        silentDevice = new ServerSocket(0);
        // Set before any test adds a device, since the discovery of each added device uses the
        // default port.
        program.setDefaultSshPort(silentDevice.getLocalPort());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        silentDevice.close();
        // The program's own server is left to the rule; only a replacement started by the
        // reachability test is stopped here.
        if (licensingServer != program.licensingServer()) {
            licensingServer.stop();
        }
    }

    @Test
    public void dashboardMetricsCountTheDevicesBackupsAndTheCoresRunningJobs() throws Exception {
        // Dashboard; metrics collection; core metrics
        VaadinDashboardService dashboard = program.bean(VaadinDashboardService.class);
        VaadinDeviceService devices = program.bean(VaadinDeviceService.class);
        // Baselines are read first because other tests of the class add devices and backups to the
        // same group; the assertions below check for a rise of exactly one.
        long discoveries = (long) dashboard.getMetrics().get(MetricsType.SERVER_DISCOVERY_TOTAL);
        long deviceCount = devices.countDevices(program.group());
        long backupCount = devices.getDevicesBackupsCount(program.group());

        // Its discovery on add connects to the silent default port and keeps running, which the
        // await below relies on.
        Device device = program.addDevices("127.0.0.64").iterator().next();
        Backup backup = new Backup();
        backup.setDevice(device);
        backup.setType(BackupType.TEXT);
        backup.setBytesBackup(new byte[]{'!'});
        program.bean(BackupRepository.class).save(backup);
        // Discovery starts asynchronously after the add, so the core metric is polled; it is an
        // Integer, hence the cast.
        await("the discovery on add running in the core",
                () -> (int) dashboard.getMetrics().get(MetricsType.CORE_RUNNING_DISCOVERY) > 0);

        Map<MetricsType, Object> metrics = dashboard.getMetrics();
        assertEquals(discoveries + 1, (long) metrics.get(MetricsType.SERVER_DISCOVERY_TOTAL));
        assertTrue((int) metrics.get(MetricsType.CORE_LOAD_DISCOVERY) > 0);
        // every figure the dashboard reads, with the type it reads it as
        for (MetricsType type : Arrays.asList(MetricsType.SERVER_STARTUP_TIME, MetricsType.SERVER_DISCOVERY_TOTAL,
                MetricsType.SERVER_BACKUP_TOTAL, MetricsType.SERVER_IMPORT_TOTAL, MetricsType.SERVER_NOTIFICATION_TOTAL)) {
            // instanceof is false for null too, so a figure missing from the metrics map also
            // fails here.
            assertTrue(type.name(), metrics.get(type) instanceof Long);
        }
        // Every type named with the CORE_ prefix is checked, so a core metric added to the enum
        // later is covered without being listed.
        for (MetricsType type : MetricsType.values()) {
            if (type.name().startsWith("CORE_")) {
                assertTrue(type.name(), metrics.get(type) instanceof Integer);
            }
        }
        assertEquals(deviceCount + 1, devices.countDevices(program.group()));
        assertEquals(backupCount + 1, devices.getDevicesBackupsCount(program.group()));
    }

    @Test
    public void deviceDeleteCancelsTheDevicesJobInTheCore() throws Exception {
        // Cancel jobs
        Device device = program.addDevices("127.0.0.83").iterator().next();
        CompositeJobIdTracker coreJobs = program.bean(JobTrackerFactory.class).getJobTracker(CompositeJobIdTracker.class);
        await("the discovery on add running in the core", () -> !coreJobs.isNotTracking(device.getId(), device.getAddress()));

        try {
            program.bean(PrivateDeviceService.class).deleteDevice(device.getId());
        } catch (ServiceException refusedByLicensing) {
            // the jobs are cancelled before the licensing server is asked
        }
        // Checked at once, without an await: the cancellation must be done by the time
        // deleteDevice returns or throws.
        assertTrue(coreJobs.isNotTracking(device.getId(), device.getAddress()));
    }

    @Test
    public void licenceRefreshRunsWhileAUserIsLoggedInAndIsRefused() throws Exception {
        // Licence refresh (usage); the logged-user count it rests on
        Service refresh = program.bean(ServiceRegistry.class).getService("License refresh");
        assertFalse(refresh.isRunning());
        // Requests are stored as text that starts with the path; the trailing space keeps a longer
        // path that begins the same way from being counted.
        long refreshes = count("/api/v2/refresh ");

        AAAHandler aaa = program.bean(AAAHandler.class);
        SystemAccount admin = aaa.login(RunningProgram.ADMIN, RunningProgram.ADMIN_PASSWORD, "session 70");
        try {
            await("a licence refresh", () -> count("/api/v2/refresh ") > refreshes);
            // Every refresh sent so far, not just the new one, must carry the licence key in
            // quotes.
            assertTrue(requests().stream().filter(r -> r.startsWith("/api/v2/refresh "))
                    .allMatch(r -> r.contains("\"" + LICENSE_KEY + "\"")));
            Map<MetricsType, Object> metrics = program.bean(VaadinDashboardService.class).getMetrics();
            // Exactly one, the admin session opened above; a session left open by another test
            // would break this.
            assertEquals(1, metrics.get(MetricsType.USERS_LOGGED_COUNT));
            // With the key refused there is no usage figure, while the key state itself reads
            // DENIED.
            assertFalse(metrics.containsKey(MetricsType.LICENSE_USED));
            assertEquals("DENIED", metrics.get(MetricsType.LICENSE_KEY_STATE));
        } finally {
            // Logging out in finally keeps a failed assertion from leaving the refresh service
            // running for later tests.
            aaa.logout(admin, "session 70", 1000);
        }
        await("licence refresh stopped after the last logout", () -> !refresh.isRunning());
    }

    @Test
    public void licenceSyncRunsEveryPeriodAndMirrorsNothingWhenRefused() throws Exception {
        // Licence sync (device mirror)
        Device device = program.addDevices("127.0.0.71").iterator().next();
        long syncs = count("/api/v2/sync ");
        await("two more licence syncs", () -> count("/api/v2/sync ") >= syncs + 2);

        assertTrue(requests().stream().filter(r -> r.startsWith("/api/v2/sync "))
                .allMatch(r -> r.contains("\"" + LICENSE_KEY + "\"")));
        // The refused syncs remove nothing locally: the device stays in the repository.
        assertTrue(program.bean(DeviceRepository.class).exists(device.getId()));
    }

    @Test
    public void newerVersionCheckShowsTheLatestVersionTheLicensingServerReports() throws Exception {
        // Newer-version check + notice
        // the normal state starts the check's service, whose job runs at once and then once a day
        Scheduler quartz = program.bean(Scheduler.class);
        TriggerKey check = TriggerKey.triggerKey(InternalJobType.LICENSING_VERSION_CHECK.getName(),
                InternalJobType.LICENSING_VERSION_CHECK.getGroup());
        assertEquals(TimeUnit.DAYS.toMillis(1), ((SimpleTrigger) quartz.getTrigger(check)).getRepeatInterval());
        // A non-null previous fire time means the job has fired at least once.
        await("the version check run", () -> quartz.getTrigger(check).getPreviousFireTime() != null);

        // what the dashboard's "Newer version available" button shows, as the stand-in answered it
        VaadinDashboardService dashboard = program.bean(VaadinDashboardService.class);
        await("a newer version", () -> dashboard.getNewerVersion().isPresent());
        ProductVersionDto newer = dashboard.getNewerVersion().get();
        assertEquals("1.1.0", newer.getVersion());
        assertEquals("https://downloads.example.test/dravevan/1.1.0", newer.getUrl());
        assertEquals("Faster backups", newer.getDescription());
    }

    @Test
    public void propertiesFileObserverWritesAMissingLicenceKeyBack() throws Exception {
        // Properties-file observer
        Path file = new File(program.dataDir(), "dravevan.properties").toPath();
        List<String> lines = Files.readAllLines(file);
        // removeIf returns true only when a line was removed, so this also proves the key was in
        // the file to begin with.
        assertTrue(lines.removeIf(line -> line.startsWith("license.key")));
        Files.write(file, lines);

        await("the licence key back in the properties file", () -> Files.readAllLines(file).stream()
                .anyMatch(line -> line.startsWith("license.key") && line.endsWith(LICENSE_KEY)));
    }

    @Test
    public void reachabilityPollEndsTheOfflineStateAndTheCutOffStopsTheJobs() throws Exception {
        // Licensing reachability / offline cut-off
        ServiceRegistry services = program.bean(ServiceRegistry.class);
        StateManager states = program.bean(StateManager.class);
        // The port is kept so that the replacement server comes back where the program's settings
        // point.
        int port = licensingServer.getPort();
        licensingServer.stop();

        // the next licence sync finds the server unreachable; a short outage keeps the UI
        program.awaitState(LicensingOfflineState.class);
        await("reachability poll running", () -> services.getService("Licensing offline").isRunning());
        assertEquals("menu/dashboard", states.getViewName(true, null));

        // the cut-off job repeats every license-server-unreachable-max-time hours (48), skipping its first run;
        // instead of waiting two days, its next run is fired now
        InternalJobType cutOffJob = InternalJobType.LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK;
        Scheduler quartz = program.bean(Scheduler.class);
        TriggerKey cutOff = TriggerKey.triggerKey(cutOffJob.getName(), cutOffJob.getGroup());
        assertEquals(TimeUnit.HOURS.toMillis(48), ((SimpleTrigger) quartz.getTrigger(cutOff)).getRepeatInterval());
        // The job skips its first run, so the manual trigger below must come after that run to be
        // the run that acts.
        await("first run of the cut-off job", () -> quartz.getTrigger(cutOff).getPreviousFireTime() != null);
        // triggerJob fires the job once now and leaves the trigger's 48-hour schedule as it was.
        quartz.triggerJob(quartz.getTrigger(cutOff).getJobKey());
        await("Discovery & Backup stopped", () -> !services.getService("Discovery & Backup").isRunning());
        assertEquals("error/licensing_offline", states.getViewName(true, null));

        // Assigned to the field so that the request helpers and stopServers use the new instance.
        licensingServer = new LicensingServerStandIn(port);
        licensingServer.start();
        // Reaching the server again returns the program to the normal state, which restarts
        // Discovery & Backup and stops the reachability poll.
        program.awaitState(OkState.class);
        await("Discovery & Backup running again", () -> services.getService("Discovery & Backup").isRunning());
        assertFalse(services.getService("Licensing offline").isRunning());
        assertEquals("menu/dashboard", states.getViewName(true, null));
    }

    private static List<String> requests() {
        return licensingServer.getRequests();
    }

    private static long count(String request) {
        // Counts the stored requests whose text starts with the given prefix; a prefix ending in a
        // space matches one endpoint only.
        return requests().stream().filter(r -> r.startsWith(request)).count();
    }
}
