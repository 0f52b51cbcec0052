package net.dravevan;

import static net.dravevan.RunningProgram.await;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.google.common.collect.Sets;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Backup;
import net.dravevan.schema.BackupStrippingPolicy;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.ImportedDeviceDescriptionUpdatePolicy;
import net.dravevan.schema.JobType;
import net.dravevan.schema.PushHistoryJob;
import net.dravevan.schema.RetentionPolicy;
import net.dravevan.schema.ScanHistoryJob;
import net.dravevan.schema.SystemSettings;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.service.pub.vaadin.VaadinTagService;
import net.dravevan.stubs.device.NetworkDeviceStandIn;
import net.dravevan.system.service.ServiceRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;

import software.pritanor.core_api.shared.BackupType;

/**
 * Other settings through the services the settings screen calls, as the administrator, with the device
 * stand-in (a Cisco IOS router) on the default SSH connector for the jobs that reach a device. Named so that backup
 * retention runs before the router's backups exist.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @ClassRule
    public static RunningProgram program = new RunningProgram();

    /**
     * The router's running config. It includes an SNMP community line whose community string the
     * stripping test looks for in backups, and local login on the vty lines.
     */
    private static final String CONFIG = "!\nhostname Router\n!\nenable secret 5 $1$mERr$hx5rVt7rPNoS4wqbXKX7m0\n!\n"
            + "snmp-server community s3cr3t RO\n!\nline vty 0 4\n login local\n!\nend\n";

    private static NetworkDeviceStandIn router;
    private static AutoCloseable ui;
    /**
     * The router's device, null until router() first adds it and then reused by each later test.
     */
    private static Device routerDevice;

    @BeforeClass
    public static void startRouterAndActAsAdmin() throws Exception {
        ui = program.signInToUi(program.admin());

        File config = new File(program.dataDir(), "running-config.txt");
        // Written before the router starts, since the router is given this file's path.
        Files.write(config.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        router = program.startRouter(config.toPath());

        // the default SSH connector on the router's port, as the settings keep it
        program.setDefaultSshPort(router.getSshPort());
    }

    @AfterClass
    public static void stopRouter() throws Exception {
        // The UI session is closed before the router is stopped.
        ui.close();
        router.stop();
    }

    /**
     * Three backups dated 10, 6 and 0 days ago. Keeping the last two removes only the 10-day one.
     * Removing those older than 5 days then removes the 6-day one, leaving only today's.
     */
    @Test
    public void backupRetentionKeepsTheLastBackupsOrThoseYoungerThanTheDays() throws Exception {
        // Backup retention
        VaadinSettingsService settings = program.bean(VaadinSettingsService.class);
        BackupRepository backups = program.bean(BackupRepository.class);
        Device device = program.addDevices("127.0.0.58").iterator().next();
        Backup tenDaysOld = aged(backups, backup(device, "one"), 10);
        Backup sixDaysOld = aged(backups, backup(device, "two"), 6);
        Backup today = aged(backups, backup(device, "three"), 0);

        // Retention starts disabled, and a manual removal is refused with this message.
        try {
            settings.runBackupRemoval();
            fail("removal while retention is off");
        } catch (ServiceException e) {
            assertEquals("Backups removal is not allowed !", e.getMessage());
        }

        BackupsRetention retention = settings.getBackupsRetention();
        retention.setEnabled(true);
        retention.setPolicy(RetentionPolicy.KEEP_LAST_ENTITIES);
        retention.setRetentionValue(2);
        // Reassigned to the saved instance, so the second update below changes the stored
        // settings.
        retention = settings.updateBackupRetention(retention);
        // Enabling retention starts the registered auto-delete service.
        assertTrue(program.bean(ServiceRegistry.class).getService("Auto delete backups").isRunning());
        // Three backups with two kept removes one: the oldest.
        assertEquals(1, (int) settings.runBackupRemoval());
        assertEquals(Sets.newHashSet(sixDaysOld.getId(), today.getId()), ids(backups.findByDevice(device)));

        retention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        retention.setRetentionValue(5);
        settings.updateBackupRetention(retention);
        assertEquals(1, (int) settings.runBackupRemoval());
        assertEquals(Collections.singleton(today.getId()), ids(backups.findByDevice(device)));
        assertFalse(backups.exists(tenDaysOld.getId()));
    }

    /**
     * Debug mode switches the core logger between TRACE and INFO. Device-output logging writes the
     * router's output to a file in the data directory, which can then be deleted.
     */
    @Test
    public void debugModeAndDeviceOutputLogging() throws Exception {
        // Debug mode, device-output logging, log download; core log level; core device-output logging
        VaadinSettingsService settings = program.bean(VaadinSettingsService.class);
        // Cast because Logback is the SLF4J backend, so its levels can be read directly.
        ch.qos.logback.classic.Logger coreLogger =
                ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("net.dravevan.core");
        settings.enableDebugMode();
        assertTrue(settings.isDebugModeEnabled());
        assertEquals(Level.TRACE, coreLogger.getLevel());
        settings.disableDebugLevel();
        assertFalse(settings.isDebugModeEnabled());
        assertEquals(Level.INFO, coreLogger.getLevel());

        assertThat(new String(settings.getLogFile(), StandardCharsets.UTF_8), containsString("Dravevan is ready"));

        File outputFile = new File(program.dataDir(), "device-output.log");
        settings.enableDeviceOutputLogging();
        assertTrue(settings.isDeviceOutputLoggingEnabled());
        // Turning device-output logging on creates the file right away.
        assertTrue(outputFile.exists());
        // router() first waits until the router has been added, discovered and backed up.
        program.bean(DiscoveryBackupService.class).discover(Collections.singleton(router()), null);
        // The output is written as the discovery runs, so the test polls until the router's banner
        // text appears.
        await("the router's output in the device output file",
                () -> new String(settings.getDeviceOutputFile(), StandardCharsets.UTF_8).contains("Cisco IOS Software"));
        assertThat(new String(settings.getDeviceOutputFile(), StandardCharsets.UTF_8), containsString("127.0.0.1"));

        settings.disableDeviceOutputLogging();
        assertFalse(settings.isDeviceOutputLoggingEnabled());
        // deleteDeviceOutputFile reports success and the file is gone.
        assertTrue(settings.deleteDeviceOutputFile());
        assertFalse(outputFile.exists());
        // Waits for this discovery to end, so later tests start with no job running on the router.
        router(); // the discovery done, for the tests after this one
    }

    /**
     * Four history jobs are 8 days old: a device job, an import job, a scan job and a push job.
     * With a 7-day limit all four go, while the 6-day device job stays.
     */
    @Test
    public void historyJobRetentionRemovesEveryKindOfHistoryJobOlderThanTheDays() throws Exception {
        // History-job retention
        VaadinSettingsService settings = program.bean(VaadinSettingsService.class);
        DeviceHistoryJobRepository deviceJobs = program.bean(DeviceHistoryJobRepository.class);
        Device device = program.addDevices("127.0.0.59").iterator().next();
        DeviceHistoryJob old = aged(deviceJobs,
                DeviceHistoryJob.builder().setGroup(program.group()).setDevice(device).setTask(JobType.BACKUP).build(), 8);
        DeviceHistoryJob recent = aged(deviceJobs,
                DeviceHistoryJob.builder().setGroup(program.group()).setDevice(device).setTask(JobType.BACKUP).build(), 6);
        ImportHistoryJob importJob = new ImportHistoryJob();
        importJob.setGroup(program.group());
        aged(program.bean(ImportHistoryJobRepository.class), importJob, 8);
        ScanHistoryJob scanJob = new ScanHistoryJob();
        scanJob.setName("scan");
        aged(program.bean(NetworkScanHistoryRepository.class), scanJob, 8);
        PushHistoryJob pushJob = new PushHistoryJob();
        pushJob.setName("push");
        aged(program.bean(ConfigPushHistoryRepository.class), pushJob, 8);

        HistoryJobsRetention retention = settings.getHistoryJobsRetention();
        retention.setEnabled(true);
        retention.setPolicy(RetentionPolicy.DELETE_ENTITIES_OLDER_THAN_X_DAYS);
        retention.setRetentionValue(7);
        settings.updateHistoryJobRetention(retention);
        assertTrue(program.bean(ServiceRegistry.class).getService("Auto delete history job(s)").isRunning());

        // Removal returns the total across all four kinds.
        assertEquals(4, (int) settings.runHistoryJobRemoval());
        assertFalse(deviceJobs.exists(old.getId()));
        assertTrue(deviceJobs.exists(recent.getId()));
        assertEquals(0, program.bean(ImportHistoryJobRepository.class).count());
        assertEquals(0, program.bean(NetworkScanHistoryRepository.class).countScanJobs());
        assertEquals(0, program.bean(ConfigPushHistoryRepository.class).countPushJobs());
    }

    /**
     * The licensing server rejects the new key. The refresh request must have carried it, while
     * the group and dravevan.properties keep the old key.
     */
    @Test
    public void licenceKeyChangeIsRefusedByLicensingAndKeepsTheOldKey() throws Exception {
        // Change licence key (settings); licence validation (POST /refresh with the new key)
        String newKey = "NEWKY-FGHIJ-KLMNO-PQRST-UVWXY-ZABCDEFG";
        try {
            program.bean(VaadinSettingsService.class).changeLicenseKey(newKey, program.group());
            fail("a licence key the licensing server refuses was taken");
        } catch (ServiceException e) {
            assertEquals("Invalid license key", e.getMessage());
        }

        assertTrue(program.licensingServer().getRequests().stream()
                .anyMatch(r -> r.startsWith("/api/v2/refresh ") && r.contains("\"" + newKey + "\"")));
        assertEquals(RunningProgram.LICENSE_KEY, program.group().getLicenseKey());
        String properties = new String(Files.readAllBytes(new File(program.dataDir(), "dravevan.properties").toPath()),
                StandardCharsets.UTF_8);
        assertThat(properties, containsString(RunningProgram.LICENSE_KEY));
        assertThat(properties, not(containsString(newKey)));
    }

    /**
     * The default policy strips the community string. Tagging the router with a never-strip policy
     * makes the next backup keep it.
     */
    @Test
    public void sensitiveDataIsStrippedByTheDefaultPolicyUnlessADeviceTagSaysNever() throws Exception {
        // Sensitive-data stripping (default policy and per-tag policy applied to the backup request)
        VaadinSettingsService settings = program.bean(VaadinSettingsService.class);
        VaadinTagService tags = program.bean(VaadinTagService.class);
        // The router, added, backed up and idle, so backUp has a previous backup to compare
        // against.
        Device device = router();

        settings.updateStripSensitiveData(true);
        String stripped = backUp(device);
        // Stripped backups replace the community string with -REDACTED-.
        assertThat(stripped, containsString("snmp-server community -REDACTED-"));
        assertThat(stripped, not(containsString("s3cr3t")));

        Tag tag = new Tag();
        tag.setName("keep secrets");
        tags.createTag(tag, program.group());
        tags.tagDevices(Collections.singleton(device), tag);
        // the tags as the stripping widget's grid lists them
        tags.updateStripingPolicy(tags.pageTagsIncludeStripSensitiveData(program.group(), "keep secrets",
                new PageRequest(0, 10)), BackupStrippingPolicy.NEVER_STRIP_DATA);
        assertThat(backUp(device), containsString("snmp-server community s3cr3t RO"));
    }

    @Test
    public void systemSettingsAreSavedAndTheIpv6PreferenceApplied() {
        // Advanced system settings
        VaadinSettingsService settings = program.bean(VaadinSettingsService.class);
        // Read first, so that the finally block can restore or clear the JVM-wide property for
        // later tests.
        String preferIpv6 = System.getProperty("java.net.preferIPv6Addresses");
        try {
            SystemSettings systemSettings = settings.getSystemSettings(program.group());
            systemSettings.setPreferIpv6(true);
            systemSettings.setBackupAllOnStart(true);
            systemSettings.setDeviceCredentialsSecured(true);
            systemSettings.setImportedDeviceDescriptionUpdatePolicy(ImportedDeviceDescriptionUpdatePolicy.ALWAYS);
            // The group is set before saving; the saved settings are then looked up by this group.
            systemSettings.setGroup(program.group());
            settings.saveSystemSettings(systemSettings);

            SystemSettings saved = program.bean(SystemSettingsRepository.class).findByGroup(program.group());
            assertTrue(saved.isPreferIpv6());
            assertTrue(saved.isBackupAllOnStart());
            assertTrue(saved.isDeviceCredentialsSecured());
            assertEquals(ImportedDeviceDescriptionUpdatePolicy.ALWAYS, saved.getImportedDeviceDescriptionUpdatePolicy());
            // Saving with IPv6 preferred sets the JVM property to "true" as well as storing the
            // flag.
            assertEquals("true", System.getProperty("java.net.preferIPv6Addresses"));
        } finally {
            if (preferIpv6 == null) {
                System.clearProperty("java.net.preferIPv6Addresses");
            } else {
                System.setProperty("java.net.preferIPv6Addresses", preferIpv6);
            }
        }
    }

    /**
     * The router, added as an approved import adds it (discovered and backed up on add), once no job runs for it.
     */
    private static Device router() throws Exception {
        // Adds the router only on the first call; later calls reuse routerDevice.
        if (routerDevice == null) {
            routerDevice = program.addDevices("127.0.0.1").iterator().next();
        }
        DeviceRepository devices = program.bean(DeviceRepository.class);
        BackupRepository backups = program.bean(BackupRepository.class);
        // Waits until no job runs on the router and at least one backup exists. This holds after
        // the discovery and backup that follow an add, and after any later job.
        await("the router discovered and backed up", () -> devices.findById(routerDevice.getId()).getJobType() == JobType.NONE
                && backups.findFirstByDeviceOrderByIdDesc(routerDevice) != null);
        // Reloaded, so callers get the device as stored after the job.
        return devices.findById(routerDevice.getId());
    }

    /**
     * Backs the device up now and returns the backup stored.
     */
    private static String backUp(Device device) throws Exception {
        BackupRepository backups = program.bean(BackupRepository.class);
        // Needs an existing backup, or findFirst returns null and this throws; router() ensures
        // one.
        long last = backups.findFirstByDeviceOrderByIdDesc(device).getId();
        program.bean(DiscoveryBackupService.class).backup(Collections.singleton(device));
        // A new backup is detected by an id larger than the last one seen.
        await("a new backup", () -> backups.findFirstByDeviceOrderByIdDesc(device).getId() > last);
        return new String(backups.findFirstByDeviceOrderByIdDesc(device).getBytesBackup(), StandardCharsets.UTF_8);
    }

    /**
     * A text backup holding the given string in UTF-8; aged sets its create time.
     */
    private static Backup backup(Device device, String text) {
        Backup backup = new Backup();
        backup.setDevice(device);
        backup.setType(BackupType.TEXT);
        backup.setBytesBackup(text.getBytes(StandardCharsets.UTF_8));
        return backup;
    }

    /**
     * Saves the entity as the program does, created the given number of days ago.
     */
    private static <T extends AbstractEntity> T aged(BaseRepository<T> repository, T entity, int days) {
        // The first save stores the entity as new. The create time is set afterwards and saved
        // again, so the back-dated value is the one stored. With days of 10, that is now minus
        // 864000 seconds, in epoch seconds.
        T saved = repository.save(entity);
        saved.setCreateTime(Instant.now().minus(days, ChronoUnit.DAYS).getEpochSecond());
        return repository.save(saved);
    }

    private static Set<Long> ids(Iterable<? extends AbstractEntity> entities) {
        Set<Long> ids = new HashSet<>();
        // Collects ids into a set, so the comparisons ignore order.
        entities.forEach(e -> ids.add(e.getId()));
        return ids;
    }
}
