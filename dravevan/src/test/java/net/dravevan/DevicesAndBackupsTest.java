/*
 * Exercises devices, discovery, backups, tags, comments, mail and search against one program
 * shared by the whole class. The program is started with short core delays and timeouts. Setup
 * writes a configuration file, starts the SMTP server, opens an admin UI sign-in, starts the
 * router that serves that file, and adds the router. Two backups, first and second, are then
 * waited for, and later tests compare, zip, send and search them. Most tests first wait for the
 * router to be idle, because its jobs from earlier tests are still running. Adding, readdressing
 * or deleting a device asks licensing, which refuses, and the test checks the request that
 * licensing received.
 */
package net.dravevan;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;
import static org.assertj.core.api.Assertions.entry;

import com.google.common.collect.Lists;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.licensing.LicenseKeyState;
import net.dravevan.business.licensing.event.LicenseKeyStateChangeEvent;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.dto.ConnectorInfo;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.DeviceInfo;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.dto.search.BackupFilter;
import net.dravevan.dto.search.BackupSearchRequest;
import net.dravevan.dto.search.BackupSearchResult;
import net.dravevan.dto.search.DeviceFilter;
import net.dravevan.dto.search.Paginator;
import net.dravevan.dto.search.SearchSpecs;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Comment;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.JobType;
import net.dravevan.schema.QDeviceHistoryJob;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemSettings;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateCommentService;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.service.priv.PrivateScheduleService;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.PrivateTagService;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.stubs.device.NetworkDeviceStandIn;
import net.dravevan.system.bootstrap.boot.event.BootFinishEvent;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.ui.widget.diff.DiffWidget;
import net.dravevan.unsorted.ExportType;
import net.dravevan.unsorted.Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Devices, their discovery and backups, through the services the screens call, against the device stand-in (one
 * Cisco router at 127.0.0.1, found on the ports the default connector settings point at) and GreenMail. Addresses
 * 127.0.0.x other than .1 answer no port, so devices there stay undiscovered.
 */
public class DevicesAndBackupsTest {

    /**
     * The one address where the router answers.
     */
    private static final String ROUTER = "127.0.0.1";

    /**
     * Short delays and timeouts keep discovery and backups of addresses that do not answer from
     * stalling the tests.
     */
    @ClassRule
    public static RunningProgram program = new RunningProgram(
            "--dravevan.core.inter-connection-delay=10", "--dravevan.core.connect-timeout=3000",
            "--dravevan.core.cli-expect-timeout=3000", "--dravevan.core.max-backup-timeout=10000");

    /**
     * Listens on the same port that enableEmail writes into the program's email settings.
     */
    private static final GreenMail mail = new GreenMail(new ServerSetup(9525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    /**
     * Kept open across tests; the start-up test replaces it after restarting the program.
     */
    private static AutoCloseable ui;
    private static NetworkDeviceStandIn router;
    /**
     * The file the router serves as its running configuration; writeConfig rewrites it so the next
     * backup sees new text.
     */
    private static Path config;
    private static Device routerDevice;
    private static Backup first;
    private static Backup second;

    @BeforeClass
    public static void addRouterWithTwoBackups() throws Exception {
        config = program.dataDir().toPath().resolve("running-config.txt");
        // The file must exist before the router starts reading from it.
        writeConfig("first");
        mail.start();
        ui = program.signInToUi(program.admin());
        router = program.startRouter(config);

        // Discovery finds the router through the default connector settings, so the default SSH
        // port must be the router's port.
        program.setDefaultSshPort(router.getSshPort());

        // a device added is discovered and backed up (settings "discover / backup when added")
        routerDevice = program.addDevices(ROUTER).iterator().next();
        // No backup is requested here: this one comes from the discover-and-backup-when-added
        // settings alone.
        first = program.awaitBackup(routerDevice, "first");
        writeConfig("second");
        program.bean(PrivateDeviceService.class).backupNow(Collections.singleton(routerDevice));
        // Each awaitBackup waits until a stored backup contains the configuration built from that
        // description.
        second = program.awaitBackup(routerDevice, "second");
    }

    @AfterClass
    public static void stopRouter() throws Exception {
        // The UI sign-in is closed first, then the mail server and the router.
        ui.close();
        mail.stop();
        router.stop();
    }

    @Test
    public void addingADeviceAsksLicensingAndReportsItsRefusal() {
        // Add device; device licence bookkeeping (addition)
        Device device = new Device("127.0.0.18", "edge router");
        device.setTrackDefaultSchedule(true);

        // catchThrowable gives null when nothing is thrown, and the isInstanceOf check below then
        // fails.
        Throwable refusal = catchThrowable(() -> program.bean(PrivateDeviceService.class).addDevice(device, program.group()));

        assertThat(refusal).isInstanceOf(ServiceException.class).hasMessage("Invalid license key");
        // The addition request must carry the licence key and the quoted address.
        assertThat(lastLicensingRequest("addition")).contains(RunningProgram.LICENSE_KEY, "\"127.0.0.18\"");
        // The refused device is not stored.
        assertThat(program.bean(DeviceRepository.class).findByAddressAndGroupId("127.0.0.18", program.group().getId())).isNull();
    }

    @Test
    public void editingSavesDescriptionAndScheduleAndAnAddressChangeAsksLicensing() throws Exception {
        // Edit device(s); device licence bookkeeping (change)
        PrivateDeviceService devices = program.bean(PrivateDeviceService.class);
        Long id = addUndiscovered("127.0.0.19").getId();
        // Six fields with seconds first, so this one fires every day at 04:30:00.
        Schedule nightly = program.bean(PrivateScheduleService.class).createSchedule(new CreateScheduleDto("0 30 4 * * ?"), program.group());

        Device device = devices.getDevice(id);
        device.setDescription("core switch");
        device.setTrackDefaultSchedule(false);
        device.setSchedule(nightly);
        // A null second argument leaves the address as it is; no licensing check takes place and
        // the edit is saved.
        devices.updateDevice(device, null, program.group(), null, program.admin());

        Device edited = devices.getDevice(id);
        assertThat(edited.getDescription()).isEqualTo("core switch");
        assertThat(edited.getSchedule().getId()).isEqualTo(nightly.getId());

        edited.setDescription("moved");
        // A new address in the second argument sends the change to licensing, which refuses it.
        Throwable refusal = catchThrowable(() -> devices.updateDevice(edited, "127.0.0.190", program.group(), null, program.admin()));

        assertThat(refusal).isInstanceOf(ServiceException.class).hasMessage("Invalid license key");
        assertThat(lastLicensingRequest("change")).contains(RunningProgram.LICENSE_KEY, "\"127.0.0.19\"", "\"127.0.0.190\"");
        // The whole edit is dropped: the address stays and so does the description, though the
        // edited object says moved.
        assertThat(devices.getDevice(id).getAddress()).isEqualTo("127.0.0.19");
        assertThat(devices.getDevice(id).getDescription()).isEqualTo("core switch");
    }

    @Test
    public void deletingAsksLicensingAndKeepsTheDeviceWhenRefused() throws Exception {
        // Delete device(s); device licence bookkeeping (removal)
        Device device = addUndiscovered("127.0.0.20");

        Throwable refusal = catchThrowable(() -> program.bean(PrivateDeviceService.class)
                .deleteDevice(Collections.singleton(device), program.group()));

        // The refusal message for deletion ends with a period, unlike the one for adding a device.
        assertThat(refusal).isInstanceOf(ServiceException.class).hasMessage("Invalid license key.");
        assertThat(lastLicensingRequest("removal")).contains(RunningProgram.LICENSE_KEY, "\"127.0.0.20\"");
        assertThat(program.bean(DeviceRepository.class).findById(device.getId())).isNotNull();
        // Still exactly one discovery job, the failed one from when the device was added.
        assertThat(historyJobs(device, JobType.DISCOVERY)).isEqualTo(1);
    }

    @Test
    public void discoverNowIdentifiesTheRouter() throws Exception {
        // Discover now
        program.awaitIdle(routerDevice);
        // Counted after the router is idle, so only the discovery started below can add one.
        long before = historyJobs(routerDevice, JobType.DISCOVERY);

        // getSent counts the devices the request was sent for, here one.
        assertThat(program.bean(PrivateDeviceService.class).discoverNow(Collections.singleton(routerDevice)).getSent()).isEqualTo(1);

        RunningProgram.await("discovery history job", () -> historyJobs(routerDevice, JobType.DISCOVERY) == before + 1);
        // A successful discovery leaves no error set on its history job, unlike the failed ones in
        // addUndiscovered.
        assertThat(lastHistoryJobErrors(routerDevice, JobType.DISCOVERY)).isNull();
        Device discovered = program.bean(DeviceRepository.class).findById(routerDevice.getId());
        assertThat(discovered.getVendor()).isEqualTo(DeviceVendor.CISCO);
        assertThat(discovered.getType()).isEqualTo(DeviceType.CISCO_IOS_ROUTER);
        assertThat(discovered.getModel()).isEqualTo("ISR4331/K9");
    }

    @Test
    public void backupNowStoresTheRunningConfiguration() throws Exception {
        // Backup now
        program.awaitIdle(routerDevice);
        // Rewritten only once the router is idle, so no running backup picks up the new text.
        writeConfig("backup now");

        assertThat(program.bean(PrivateDeviceService.class).backupNow(Collections.singleton(routerDevice)).getSent()).isEqualTo(1);

        program.awaitBackup(routerDevice, "backup now");
        assertThat(lastHistoryJobErrors(routerDevice, JobType.BACKUP)).isNull();
    }

    @Test
    public void deviceInfoShowsHowTheRouterIsReached() throws Exception {
        // Device info popup
        program.awaitIdle(routerDevice);

        DeviceInfo info = program.bean(PrivateDeviceService.class).getDeviceInfo(routerDevice);

        assertThat(info.getAddress()).isEqualTo(ROUTER);
        // The router has no owner, which the info shows as None.
        assertThat(info.getOwner()).isEqualTo("None");
        assertThat(info.isHasEnableMode()).isTrue();
        assertThat(info.getEnablePassword()).isEqualTo("enable");
        // One connector only, SSH on the router's port, with the login and enable password the
        // router accepted.
        assertThat(info.getConnectorInfos()).hasSize(1);
        ConnectorInfo connector = info.getConnectorInfos().get(0);
        assertThat(connector.getType()).isEqualTo(ConnectorType.SSH);
        assertThat(connector.getPort()).isEqualTo(router.getSshPort());
        assertThat(connector.getUsername()).isEqualTo("admin");
        assertThat(connector.getPassword()).isEqualTo("admin");
    }

    @Test
    public void tagsAreCreatedGivenToDevicesTakenAwayAndRemoved() throws Exception {
        // Device tags
        PrivateTagService tags = program.bean(PrivateTagService.class);
        Device other = addUndiscovered("127.0.0.24");
        Tag tag = new Tag();
        tag.setName("core");
        tags.createTag(tag, program.group());

        tags.tagDevices(Lists.newArrayList(routerDevice, other), tag);
        assertThat(taggedAddresses(tag)).containsExactlyInAnyOrder(ROUTER, "127.0.0.24");

        // Removing the tag from one device leaves the other tagged.
        tags.unTagDevice(routerDevice, Collections.singleton(tag));
        assertThat(taggedAddresses(tag)).containsExactly("127.0.0.24");

        tags.removeTag(tag);
        // After removal the tag's name is no longer among all tags.
        assertThat(tags.findAllTags()).extracting(Tag::getName).doesNotContain("core");
    }

    @Test
    public void commentsAreAddedListedAndRemoved() throws Exception {
        // Comments on objects
        PrivateCommentService comments = program.bean(PrivateCommentService.class);
        Comment comment = new Comment();
        comment.setText("rack 4, top");
        comment.setOwner(program.admin());
        comment.setDevice(routerDevice);

        // The returned comment is the stored one; that object is the one passed to deleteComment.
        Comment saved = comments.saveComment(program.admin(), comment, routerDevice);

        assertThat(comments.hasComments(routerDevice)).isTrue();
        // The comments arrive as a Future; get waits at most 10 seconds.
        assertThat(comments.getComments(routerDevice, new PageRequest(0, 10)).get(10, TimeUnit.SECONDS).getContent())
                .extracting(Comment::getText).containsExactly("rack 4, top");

        comments.deleteComment(program.admin(), saved, routerDevice);
        assertThat(comments.hasComments(routerDevice)).isFalse();
    }

    @Test
    public void backupsOfTheSelectedDevicesAreListedWithTheirText() {
        // Browse and view backups
        List<Device> selected = Collections.singletonList(routerDevice);
        PrivateDeviceService devices = program.bean(PrivateDeviceService.class);

        // Asked for a page of 50; hasSize against the count only holds while all of the router's
        // backups fit on that page.
        List<Backup> backups = devices.pageBackupsByDevices(selected, new PageRequest(0, 50));

        assertThat(backups).hasSize(devices.countBackupsByDevices(selected));
        // Further backups from other tests may be present, so only the two setup texts are
        // required.
        assertThat(backups).extracting(DevicesAndBackupsTest::text).contains(RunningProgram.routerConfig("first"), RunningProgram.routerConfig("second"));
    }

    @Test
    public void downloadOfSeveralBackupsIsAZipOfTheirTexts() throws Exception {
        // Download backup(s) (BackupView offers one backup as its text, several as this zip)
        Map<String, String> zip = unzip(new ByteArrayInputStream(Util.zipBackups(Lists.newArrayList(first, second), false)));

        // containsExactly also checks entry order, which the LinkedHashMap from unzip keeps.
        assertThat(zip).containsExactly(
                entry("Backup_" + ROUTER + "_" + Util.formatBackupDate(first) + "_1.txt", RunningProgram.routerConfig("first")),
                entry("Backup_" + ROUTER + "_" + Util.formatBackupDate(second) + "_2.txt", RunningProgram.routerConfig("second")));
    }

    @Test
    public void diffShowsWhatChangedBetweenTwoBackups() {
        // Diff two backups (the diff BackupView's Diff button shows)
        UI tab = new UI() {
            @Override
            protected void init(VaadinRequest request) {
            }
        };
        String location = "http://localhost:" + program.port() + "/#!menu/backup";
        // The proxy returns the view location when asked for the v-loc parameter and null for
        // every other call.
        tab.getPage().init((VaadinRequest) Proxy.newProxyInstance(VaadinRequest.class.getClassLoader(), new Class<?>[] {VaadinRequest.class},
                (proxy, method, args) -> "getParameter".equals(method.getName()) && "v-loc".equals(args[0]) ? location : null));
        // UI.setCurrent is thread-bound; the finally block clears it so no later test on this
        // thread sees this UI.
        UI.setCurrent(tab);
        DiffWidget diff = new DiffWidget(program.bean(VaadinBackupService.class), program.bean(VaadinNotificationsService.class));
        try {
            diff.diff(second, first);
        } finally {
            UI.setCurrent(null);
        }

        // the older backup is the original side: its line is removed, the newer one's added
        String shown = String.join("\n", labels(diff, new ArrayList<>())).replaceAll("<[^>]+>", "");
        assertThat(shown).contains("Address:\n" + ROUTER, "- description first", "+ description second");
    }

    @Test
    public void aBackupIsSentByEmail() throws Exception {
        // Send backup(s) by email (the Slack half waits for the Slack stand-in)
        enableEmail();

        NotificationSendResult result = program.bean(PrivateBackupService.class).sendBackups(
                Collections.singleton(NotificationSenderTarget.builder().senderType(SenderType.EMAIL).recipient("ops@example.test").build()),
                Collections.singletonList(first), program.admin(), false);

        assertThat(result.getSenderResults()).extracting(NotificationSendResult.SenderResult::getSuccessMessage)
                .containsExactly("Email sent successfully");
        // Other tests may have sent mail too, so the message is picked by its subject prefix.
        MimeMessage sent = Lists.newArrayList(mail.getReceivedMessages()).stream()
                .filter(message -> subject(message).startsWith("Backup from " + ROUTER)).findFirst().orElseThrow(AssertionError::new);
        assertThat(sent.getAllRecipients()[0].toString()).isEqualTo("ops@example.test");
        assertThat(subject(sent)).isEqualTo("Backup from " + ROUTER + " downloaded " + Util.formatBackupDate(first));
        // The attachment is the second body part of the multipart message.
        javax.mail.BodyPart attachment = ((Multipart) sent.getContent()).getBodyPart(1);
        assertThat(attachment.getFileName()).isEqualTo("Backup_" + ROUTER + "_" + Util.formatBackupDate(first) + ".txt");
        // mail carries text lines ended by CRLF
        assertThat(new String(attachment.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .isEqualTo(RunningProgram.routerConfig("first").replace("\n", "\r\n"));
    }

    @Test
    public void theSendResultShowsAsATable() throws Exception {
        // Send backup(s), from Backups ▸ Send: the result notification shows the table of sender results
        enableEmail();
        // A fresh browser logs in as admin and opens the backups view.
        Browser browser = new Browser(program.port()).login(RunningProgram.ADMIN, RunningProgram.ADMIN_PASSWORD).go("menu/backup");

        // The first selectRow picks the router's row and the second a row showing Text. The first
        // Send opens the sender choice, Email is ticked, and the second Send sends.
        browser.selectRow(ROUTER).selectRow("Text").click("Send").check("Email").click("Send");

        // The notification text arrives as HTML in the answer to the last click.
        assertThat(browser.shows("<table><tr><td>Email</td><td> : </td><td>Email sent successfully</td></tr></table>")).isTrue();
        // Empties the mailboxes once this test's mail has been sent.
        mail.purgeEmailFromAllMailboxes();
    }

    @Test
    public void exportZipsAllOrTheLatestBackupsPerDevice() throws Exception {
        // Export all / latest backups (zip)
        VaadinBackupService backups = program.bean(VaadinBackupService.class);
        // Waits until no job is running, so the export sees every backup stored so far.
        program.awaitIdle(routerDevice);

        // Each export arrives as a Future; get waits at most 30 seconds.
        Map<String, String> all = unzip(backups.exportBackups(ExportType.ALL_BACKUPS).get(30, TimeUnit.SECONDS));
        Map<String, String> latest = unzip(backups.exportBackups(ExportType.LATEST_BACKUPS).get(30, TimeUnit.SECONDS));

        // The router's folder is a directory entry with empty content. Only the router has
        // backups, so nothing lies outside its folder.
        assertThat(all).containsEntry(ROUTER + "/", "").containsValues(RunningProgram.routerConfig("first"), RunningProgram.routerConfig("second"));
        assertThat(all.keySet().stream().filter(name -> !name.startsWith(ROUTER + "/")).count()).isZero();
        // The highest id is the most recent backup.
        Backup newest = program.bean(BackupRepository.class).findFirstByDeviceOrderByIdDesc(routerDevice);
        // The latest export holds the folder and one file, counted from 0.
        assertThat(latest).containsExactly(entry(ROUTER + "/", ""),
                entry(ROUTER + "/Backup_" + Util.formatBackupDate(newest) + "_0.txt", text(newest)));
    }

    @Test
    public void configSearchFindsTextAndRegexAndCanInvert() throws Exception {
        // Config search
        assertThat(search("description second", false, false)).contains(second.getId()).doesNotContain(first.getId());
        // As a regular expression the term matches the description line of both backups.
        assertThat(search("descr\\w+ (first|second)\\n", true, false)).contains(first.getId(), second.getId());
        // Inverted, the search returns the backups that do not contain the term.
        assertThat(search("description second", false, true)).contains(first.getId()).doesNotContain(second.getId());
    }

    @Test
    public void aScheduleFiringDiscoversAndBacksUp() throws Exception {
        // Scheduled discovery + backup
        PrivateDeviceService devices = program.bean(PrivateDeviceService.class);
        program.awaitIdle(routerDevice);
        writeConfig("scheduled");
        // Five seconds ahead; for example 10:15:57 becomes 10:16:02, giving the expression 2 16 10
        // * * ?. LocalTime wraps past midnight.
        LocalTime soon = LocalTime.now().plusSeconds(5);
        Schedule schedule = program.bean(PrivateScheduleService.class).createSchedule(
                new CreateScheduleDto(soon.getSecond() + " " + soon.getMinute() + " " + soon.getHour() + " * * ?"), program.group());

        // Loaded fresh so the update starts from the stored device.
        Device device = devices.getDevice(routerDevice.getId());
        device.setTrackDefaultSchedule(false);
        device.setSchedule(schedule);
        devices.updateDevice(device, null, program.group(), null, program.admin());
        try {
            program.awaitBackup(routerDevice, "scheduled");
        } finally {
            // Puts the router back on the default schedule even if the backup never arrived, so
            // this schedule stops applying to it.
            device.setTrackDefaultSchedule(true);
            devices.updateDevice(device, null, program.group(), null, program.admin());
        }
    }

    @Test
    public void startUpDiscoversTheUndiscoveredAndBacksUpAllWhenSetTo() throws Exception {
        // Start-up discovery / backup-all (Other settings ▸ Advanced system settings)
        Device undiscovered = addUndiscovered("127.0.0.35");
        program.awaitIdle(routerDevice);
        PrivateSettingsService settingsService = program.bean(PrivateSettingsService.class);
        SystemSettings settings = settingsService.getSystemSettings();
        settings.setDiscoverUnDiscoveredOnStart(true);
        settings.setBackupAllOnStart(true);
        // Both settings are saved before the restart, so the next start reads them.
        settingsService.saveSystemSettings(settings);
        writeConfig("start-up");

        // the next start: boot ends at the refused licence check; then what its passing leads to
        program.stop();
        program.start();
        program.awaitState(LicenseKeyErrorState.class);
        // Publishes the boot-finish event and then a licence change to OK, in that order, after
        // boot has stopped at the licence check.
        program.context().publishEvent(new BootFinishEvent(false));
        program.context().publishEvent(new LicenseKeyStateChangeEvent(RunningProgram.LICENSE_KEY, LicenseKeyState.OK));
        // The sign-in opened before the restart is closed, and a new one is opened on the
        // restarted program.
        ui.close();
        ui = program.signInToUi(program.admin());

        program.awaitBackup(routerDevice, "start-up");
        // Two discovery jobs: the failed one when it was added and the one at start-up.
        RunningProgram.await("discovery at start", () -> historyJobs(undiscovered, JobType.DISCOVERY) == 2);
    }

    @Test
    public void addingACredentialRediscoversTheUndiscoveredDevices() throws Exception {
        // Automatic (re)discovery triggers (setting "discover un-discovered when credentials added")
        Device undiscovered = addUndiscovered("127.0.0.36");
        program.awaitIdle(routerDevice);
        // Counted once the router is idle, to show that adding a credential leaves an already
        // discovered device alone.
        long routerDiscoveries = historyJobs(routerDevice, JobType.DISCOVERY);

        DeviceCredential credential = new DeviceCredential();
        credential.setUsername("netops");
        credential.setPassword("s3cret");
        // Saving a credential triggers discovery of devices not yet discovered.
        program.bean(PrivateCredentialService.class).save(credential, program.group());

        // The second discovery job of the undiscovered device is the one the credential caused.
        RunningProgram.await("re-discovery", () -> historyJobs(undiscovered, JobType.DISCOVERY) == 2);
        program.awaitIdle(routerDevice);
        // The router's count is unchanged, so only the undiscovered device was discovered again.
        assertThat(historyJobs(routerDevice, JobType.DISCOVERY)).isEqualTo(routerDiscoveries);
    }

    private static String lastLicensingRequest(String endpoint) {
        // Requests are recorded as path and body; the path plus a trailing space selects one
        // endpoint.
        List<String> requests = program.licensingServer().getRequests().stream()
                .filter(request -> request.startsWith("/api/v2/" + endpoint + " ")).collect(Collectors.toList());
        assertThat(requests).isNotEmpty();
        // The newest matching request is the last in the list.
        return requests.get(requests.size() - 1);
    }

    private static void enableEmail() {
        PrivateNotificationService notifications = program.bean(PrivateNotificationService.class);
        // Reads the stored email configuration and points it at the local SMTP server, then saves
        // it.
        EmailConfig email = notifications.getEmailConfig(program.group());
        email.setEnabled(true);
        email.setSmtpServer("127.0.0.1");
        email.setSmtpPort(9525);
        email.setMailFrom("dravevan@example.test");
        email.setMailTo("noc@example.test");
        notifications.saveEmailConfig(email, program.group());
    }

    private static void writeConfig(String description) throws IOException {
        // routerConfig builds the configuration text around the description, which is what
        // awaitBackup and the searches look for.
        Files.write(config, RunningProgram.routerConfig(description).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A device added at an address that answers no port: its discovery on adding fails.
     */
    private static Device addUndiscovered(String address) throws Exception {
        Device device = program.addDevices(address).iterator().next();
        // Waits for the one discovery job that follows adding the device; its error set must not
        // be empty.
        RunningProgram.await(address + " discovery failed", () -> historyJobs(device, JobType.DISCOVERY) == 1);
        assertThat(lastHistoryJobErrors(device, JobType.DISCOVERY)).isNotEmpty();
        // Waits again so the failed job is fully finished before the caller goes on.
        program.awaitIdle(device);
        return device;
    }

    private static long historyJobs(Device device, JobType type) {
        QDeviceHistoryJob job = QDeviceHistoryJob.deviceHistoryJob;
        // Counts the history jobs of one type for this device with a Querydsl predicate.
        return program.bean(DeviceHistoryJobRepository.class).count(job.device.id.eq(device.getId()).and(job.jobType.eq(type)));
    }

    private static Set<String> lastHistoryJobErrors(Device device, JobType type) {
        QDeviceHistoryJob job = QDeviceHistoryJob.deviceHistoryJob;
        // Sorted by descending id, so get(0) is the latest job; it throws if the device has no job
        // of that type.
        return Lists.newArrayList(program.bean(DeviceHistoryJobRepository.class)
                .findAll(job.device.id.eq(device.getId()).and(job.jobType.eq(type)), job.id.desc()))
                .get(0).getErrorLogs();
    }

    private static String text(Backup backup) {
        // Backups are compared as UTF-8 text.
        return new String(backup.getBytesBackup(), StandardCharsets.UTF_8);
    }

    private static List<String> taggedAddresses(Tag tag) {
        // Addresses of the first 10 devices that carry the tag.
        return program.bean(PrivateTagService.class).pageTaggedDevices(tag, new PageRequest(0, 10), null).stream()
                .map(Device::getAddress).collect(Collectors.toList());
    }

    private static Set<Long> search(String term, boolean regex, boolean invert) throws Exception {
        // Searches all devices and all backups, first page of 50, as the admin, and waits at most
        // 30 seconds for the result.
        BackupSearchResult result = program.bean(PrivateBackupService.class).backupSearch(BackupSearchRequest.builder()
                .searchSpecs(SearchSpecs.builder().term(term).isRegexSearch(regex).isInvertSearch(invert).build())
                .deviceFilter(DeviceFilter.builder().type(DeviceFilter.Type.ALL).tagNames(Collections.emptyList()).build())
                .backupFilter(BackupFilter.builder().type(BackupFilter.Type.ALL).build())
                .paginator(Paginator.builder().currentPageIndex(0L).pageSize(50L).build())
                .build(), program.admin()).get(30, TimeUnit.SECONDS);
        assertThat(result.getErrorMessage()).isNull();
        // The result maps to sets of backups; these are flattened into one set of ids.
        return result.getResultMap().values().stream().flatMap(Set::stream).map(Backup::getId).collect(Collectors.toSet());
    }

    private static Map<String, String> unzip(InputStream zip) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        // Entries are read in zip order; a directory entry has no bytes and maps to the empty
        // string.
        try (ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private static String subject(MimeMessage message) {
        try {
            return message.getSubject();
        } catch (javax.mail.MessagingException e) {
            // Turns the checked exception into a test failure, so the method can be used inside
            // lambdas.
            throw new AssertionError(e);
        }
    }

    /**
     * Walks the component tree depth first, collecting each label's value in document order.
     */
    private static List<String> labels(Component component, List<String> found) {
        if (component instanceof Label) {
            found.add(((Label) component).getValue());
        }
        if (component instanceof HasComponents) {
            for (Component child : (HasComponents) component) {
                labels(child, found);
            }
        }
        return found;
    }
}
