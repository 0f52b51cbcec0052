package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import net.dravevan.business.aaa.AAAHandler;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.dto.NotificationTestResult;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.Group;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.schema.PushoverConfig;
import net.dravevan.schema.SlackConfig;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.priv.PrivateNotificationService;
import net.dravevan.stubs.device.NetworkDeviceStandIn;
import net.dravevan.stubs.pushover.PushoverServerStandIn;
import net.dravevan.stubs.slack.SlackServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.util.FileSystemUtils;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;

/**
 * Notification settings, the senders' settings and "Run test" buttons, backups and diffs sent by email and Slack, and
 * the notifications the program's events send, with the program's settings pointing Slack and Pushover at their
 * stand-ins and the email settings at GreenMail.
 */
public class NotificationsTest {

    private static final String BOT_TOKEN = "xoxb-stand-in";
    private static final String USER_KEY = "u-stand-in";

    private static Path slackFolder;
    private static SlackServerStandIn slack;
    private static PushoverServerStandIn pushover;
    /**
     * Port 0 asks for a free port; code that needs the port reads mail.getSmtp().getPort() once
     * the server has started.
     */
    private static final GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    static {
        try {
            slackFolder = Files.createTempDirectory("slack-stand-in");
            slack = new SlackServerStandIn(0, BOT_TOKEN, slackFolder);
            pushover = new PushoverServerStandIn(0, USER_KEY);
        } catch (IOException e) {
            // A static initialiser cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new ExceptionInInitializerError(e);
        }
    }

    @ClassRule
    public static final RunningProgram program = new RunningProgram(
            "--dravevan.server.notifications.slack-api-url=http://localhost:" + slack.getPort() + "/api",
            "--dravevan.server.notifications.pushover-messages-url=http://localhost:" + pushover.getPort() + "/1/messages.json",
            "--dravevan.server.notifications.mail-send-periodicity=1000",
            "--dravevan.core.inter-connection-delay=10", "--dravevan.core.connect-timeout=3000",
            "--dravevan.core.cli-expect-timeout=3000", "--dravevan.core.max-backup-timeout=10000");

    @BeforeClass
    public static void startStandIns() {
        slack.start();
        pushover.start();
        mail.start();
    }

    @AfterClass
    public static void stopStandIns() {
        slack.stop();
        pushover.stop();
        mail.stop();
        FileSystemUtils.deleteRecursively(slackFolder.toFile());
    }

    // Slack sender test
    @Test
    public void slackTestPostsTheTestMessageToTheChannel() throws Exception {
        // The config is built in memory and never saved: the test button sends with the config it
        // is handed.
        SlackConfig config = new SlackConfig();
        config.setEnabled(true);
        config.setAppToken(BOT_TOKEN);
        config.setChannelID("C0DRAVEVAN");
        CompletableFuture<NotificationTestResult> result = new CompletableFuture<>();
        // result::complete turns the callback into a future the test can wait on.
        program.bean(PrivateNotificationService.class).runSlackConfigTest(config, result::complete);

        // Waits at most 60 s; a null error message means the test succeeded.
        assertNull(result.get(60, TimeUnit.SECONDS).getErrorMessage());
        List<String> saved = slackFiles("-C0DRAVEVAN.txt");
        assertEquals(1, saved.size());
        assertEquals("This is a Slack notification test from Dravevan.", saved.get(0));
    }

    // Pushover sender test
    @Test
    public void pushoverTestIsAcceptedForTheUserKey() throws Exception {
        pushoverTestIsAccepted();
    }

    /**
     * Shared by the plain test and the proxy test, which differ only in the JVM's proxy
     * properties.
     */
    private void pushoverTestIsAccepted() throws Exception {
        PushoverConfig config = new PushoverConfig();
        config.setEnabled(true);
        config.setPushoverDeliveryKey(USER_KEY);
        CompletableFuture<NotificationTestResult> result = new CompletableFuture<>();
        program.bean(PrivateNotificationService.class).runPushoverConfigTest(config, result::complete);

        assertNull(result.get(60, TimeUnit.SECONDS).getErrorMessage());
    }

    // Email sender: configure + test
    @Test
    public void emailSettingsAreSavedAndTheirTestMailArrives() throws Exception {
        saveEmailConfig();
        EmailConfig saved = program.bean(PrivateNotificationService.class).getEmailConfig(program.group());
        assertTrue(saved.getEnabled());
        assertEquals("127.0.0.1", saved.getSmtpServer());
        // The cast unboxes the saved port so that both arguments are int.
        assertEquals(mail.getSmtp().getPort(), (int) saved.getSmtpPort());

        // Run test sends with the settings shown in the form
        saved.setMailTo("tester@localhost");
        CompletableFuture<NotificationTestResult> result = new CompletableFuture<>();
        program.bean(PrivateNotificationService.class).runEmailConfigTest(saved, result::complete);

        assertNull(result.get(60, TimeUnit.SECONDS).getErrorMessage());
        MimeMessage test = awaitMail("Email notification test");
        assertEquals("tester@localhost", test.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(test).contains("This is a notification test email from Dravevan."));
    }

    // Choose what is notified (Notification settings ▸ Save)
    @Test
    public void changedNotificationSettingsAreSavedAndStayAfterAReload() {
        PrivateNotificationService notifications = program.bean(PrivateNotificationService.class);
        Group group = program.group();
        NotificationConfig stored = notifications.getNotificationConfig(group);
        // A copy, so stored keeps the loaded values for the inequality check below.
        NotificationConfig edited = stored.copy();
        edited.setNotifyOnSuccessfulBackups(true);
        edited.setFqdnInNotificationTitle(true);

        // the settings' Save stores the edited copy only when it differs from the stored config
        assertNotEquals(stored, edited);
        notifications.saveNotificationConfig(edited, group);

        NotificationConfig reloaded = notifications.getNotificationConfig(group);
        assertTrue(reloaded.getNotifyOnSuccessfulBackups());
        assertTrue(reloaded.getFqdnInNotificationTitle());
        // Equality after a reload shows that every field of the edited copy was stored, not just
        // the two set here.
        assertEquals(edited, reloaded);
    }

    // Event-driven notification dispatch
    @Test
    public void aFailedLoginAndAChangedConfigurationWithItsDiffAreMailed() throws Exception {
        // Email must be configured first, or the events below have no sender to mail through.
        saveEmailConfig();
        PrivateNotificationService notifications = program.bean(PrivateNotificationService.class);
        NotificationConfig config = notifications.getNotificationConfig(program.group());
        // failed logins are notified by default; configuration changes and their diff switched on
        config.setNotifyOnChangedBackups(true);
        config.setNotifyWithConfigurationDiff(true);
        notifications.saveNotificationConfig(config, program.group());

        // login returns null for the rejected credentials; the failed-login notice comes from this
        // attempt.
        assertNull(program.bean(AAAHandler.class).login("intruder", "guess", "session 57"));

        Path running = program.dataDir().toPath().resolve("running-config.txt");
        Files.write(running, RunningProgram.routerConfig("first").getBytes(StandardCharsets.UTF_8));
        NetworkDeviceStandIn router = program.startRouter(running);
        try {
            program.setDefaultSshPort(router.getSshPort());
            // the router added is discovered and backed up; its configuration changes and it is backed up again
            Device device = program.addDevices("127.0.0.1").iterator().next();
            BackupRepository backups = program.bean(BackupRepository.class);
            // Waits for the first backup and then for the device to be idle, so the manual backup
            // below is a new job that reads the changed file.
            RunningProgram.await("first backup", () -> backups.findFirstByDeviceOrderByIdDesc(device) != null);
            program.awaitIdle(device);
            Files.write(running, RunningProgram.routerConfig("second").getBytes(StandardCharsets.UTF_8));
            // The second backup differs from the first, so the changed-backup notice and the diff
            // are mailed.
            program.bean(PrivateDeviceService.class).backupNow(Collections.singleton(device));

            // Mails may arrive in any order, so each one is looked up by its subject.
            assertTrue(text(awaitMail("Dravevan - user login")).contains("User 'intruder' failed to log in to Dravevan."));
            assertTrue(text(awaitMail("Device configuration changed")).contains("127.0.0.1"));
            String diff = text(awaitMail("Configuration change - 127.0.0.1"));
            // the changed word highlighted on the removed and the added line
            assertTrue(diff.contains(" description <span") && diff.contains(">first</span>") && diff.contains(">second</span>"));
        } finally {
            router.stop();
        }
    }

    // Send a diff by email (default context size)
    @Test
    public void diffWithOnlyChangedLinesIsMailedWithTheDefaultContextWhenNoneIsSet() throws Exception {
        saveEmailConfig();
        PrivateNotificationService notifications = program.bean(PrivateNotificationService.class);
        Group group = program.group();
        // the diff context size of the notification settings cleared
        NotificationConfig config = notifications.getNotificationConfig(group);
        // A null context size leaves the choice to the program's default.
        config.setDiffContextSize(null);
        notifications.saveNotificationConfig(config, group);

        // A fresh address makes the mail subject unique among the mails GreenMail keeps.
        Device device = program.addDevices("127.0.0.21").iterator().next();
        Backup original = backup(device, "row-06");
        Backup revised = backup(device, "row-six");
        // as the diff view's Send diff with "only changed lines" asks
        NotificationSendResult result = sendDiff(SenderType.EMAIL, original, revised);

        assertEquals("Email sent successfully", result.getSenderResults().get(0).getSuccessMessage());
        // Worked case for the check below: the changed line is row 6 with 2 lines of context. Rows
        // 4 to 8 show, rows 1 to 3 are hidden (3 lines) and rows 9 to 10 are hidden (2 lines).
        String sent = text(awaitMail("Configuration diff - 127.0.0.21"));
        // two lines kept on either side of the changed sixth
        assertTrue(sent.contains("...(3 lines hidden)") && sent.contains(">row-04<") && sent.contains("...(2 lines hidden)"));
    }

    // Send a diff by email with "filter dynamic content" left unticked
    @Test
    public void diffOfALineTheFilterWouldDropIsMailedWhenFilteringIsOff() throws Exception {
        saveEmailConfig();
        Device device = program.addDevices("127.0.0.41").iterator().next();
        // the Cisco IOS filter drops "ntp clock-period" lines
        device.setType(DeviceType.CISCO_IOS_ROUTER);
        program.bean(DeviceRepository.class).save(device);
        // The two backups differ only in the number at the end of the line.
        NotificationSendResult result = sendDiff(SenderType.EMAIL,
                backup(device, "ntp clock-period 17179866"), backup(device, "ntp clock-period 17179870"));

        assertEquals("Email sent successfully", result.getSenderResults().get(0).getSuccessMessage());
        // The revised number shows in the mail, so the line was compared rather than dropped.
        assertTrue(text(awaitMail("Configuration diff - 127.0.0.41")).contains(">17179870<"));
    }

    // Send a diff by Slack
    @Test
    public void diffIsUploadedToSlack() throws Exception {
        saveSlackConfig();
        Device device = program.addDevices("127.0.0.30").iterator().next();
        // The two backups differ only in the sixth line.
        NotificationSendResult result = sendDiff(SenderType.SLACK, backup(device, "row-06"), backup(device, "row-6"));

        assertEquals("Slack message sent successfully", result.getSenderResults().get(0).getSuccessMessage());
        // The Slack upload is a plain-text diff with minus and plus prefixes, unlike the HTML in
        // the emails.
        assertTrue(slackFiles("-Configuration_change.diff").stream()
                .anyMatch(diff -> diff.contains("- row-06") && diff.contains("+ row-6")));
    }

    // Send backup(s) by Slack
    @Test
    public void backupIsUploadedToSlack() throws Exception {
        saveSlackConfig();
        Device device = program.addDevices("127.0.0.29").iterator().next();
        Backup backup = backup(device, "row-29");
        // Unlike sendDiff, this target carries a recipient, here a channel of its own.
        NotificationSendResult result = program.bean(PrivateBackupService.class).sendBackups(
                Collections.singleton(NotificationSenderTarget.builder().senderType(SenderType.SLACK).recipient("C0BACKUPS").build()),
                Collections.singletonList(backup), program.admin(), false);

        assertEquals("Slack message sent successfully", result.getSenderResults().get(0).getSuccessMessage());
        // The saved file must hold exactly the backup's bytes, read back as UTF-8.
        assertTrue(slackFiles("-backup.txt").contains(new String(backup.getBytesBackup(), StandardCharsets.UTF_8)));
    }

    /**
     * Notifications ▸ Email settings ▸ Save, pointing at GreenMail.
     */
    private static void saveEmailConfig() {
        PrivateNotificationService notifications = program.bean(PrivateNotificationService.class);
        // Starts from the stored config, so fields not set here keep their values.
        EmailConfig email = notifications.getEmailConfig(program.group());
        email.setEnabled(true);
        email.setSmtpServer("127.0.0.1");
        // The port comes from the running GreenMail server, which chose it when it bound.
        email.setSmtpPort(mail.getSmtp().getPort());
        email.setMailFrom("dravevan@localhost");
        email.setMailTo("admin@localhost");
        notifications.saveEmailConfig(email, program.group());
    }

    /**
     * Notifications ▸ Slack settings ▸ Save, with a channel of its own.
     */
    private static void saveSlackConfig() {
        PrivateNotificationService notifications = program.bean(PrivateNotificationService.class);
        SlackConfig config = notifications.getSlackConfig(program.group());
        config.setEnabled(true);
        config.setAppToken(BOT_TOKEN);
        config.setChannelID("C0NOC");
        notifications.saveSlackConfig(config, program.group());
    }

    /**
     * As the diff view's Send diff with "only changed lines" asks.
     */
    private static NotificationSendResult sendDiff(SenderType sender, Backup original, Backup revised) {
        // The target names only the sender type; the message goes where that sender's saved
        // settings point.
        return program.bean(PrivateBackupService.class).sendDiff(
                Collections.singleton(NotificationSenderTarget.builder().senderType(sender).build()),
                original, revised, new DiffSendOptions(true, false, true, false));
    }

    /**
     * A backup of ten lines, row-01 to row-10, with the sixth given.
     */
    private static Backup backup(Device device, String sixth) {
        Backup backup = new Backup();
        backup.setDevice(device);
        backup.setType(BackupType.TEXT);
        // Worked example: i = 6 takes the given text, and any other i is padded to two digits (3
        // gives row-03). The lines are joined with newline, and a newline is added at the end.
        backup.setBytesBackup(IntStream.rangeClosed(1, 10)
                .mapToObj(i -> i == 6 ? sixth : String.format("row-%02d", i))
                .collect(Collectors.joining("\n", "", "\n")).getBytes(StandardCharsets.UTF_8));
        // Returns the saved entity, which carries the id the diff calls need.
        return program.bean(BackupRepository.class).save(backup);
    }

    private static MimeMessage awaitMail(String subject) throws Exception {
        // mailWith is called again after the wait. It returns the first matching mail, so a
        // subject shared with earlier mails would return the older one.
        RunningProgram.await("mail '" + subject + "'", () -> mailWith(subject).isPresent());
        return mailWith(subject).get();
    }

    private static Optional<MimeMessage> mailWith(String subject) {
        // Each call reads GreenMail's current list of received messages.
        return Arrays.stream(mail.getReceivedMessages()).filter(message -> {
            try {
                return message.getSubject().contains(subject);
            } catch (MessagingException e) {
                // The lambda cannot throw the checked exception, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }).findFirst();
    }

    /**
     * The whole mail, its quoted-printable soft line breaks joined.
     */
    private static String text(MimeMessage message) {
        // A soft line break is an equals sign before CRLF. Removing it rejoins the lines, so a
        // span split across lines still matches contains.
        return GreenMailUtil.getWholeMessage(message).replace("=\r\n", "");
    }

    /**
     * The contents of the files the Slack stand-in saved whose names end so.
     */
    private static List<String> slackFiles(String ending) throws IOException {
        // try-with-resources closes the directory stream that Files.list opens.
        try (Stream<Path> files = Files.list(slackFolder)) {
            // Sorted by name so the order of the list is stable between calls.
            return files.filter(file -> file.getFileName().toString().endsWith(ending)).sorted().map(file -> {
                try {
                    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).collect(Collectors.toList());
        }
    }

    // Send a diff by email (all lines)
    @Test
    public void diffWithAllLinesIsMailedWhole() throws Exception {
        saveEmailConfig();
        Device device = program.addDevices("127.0.0.31").iterator().next();
        // as the diff view's Send diff with "all lines" asks
        DiffSendOptions options = new DiffSendOptions(false, false, true, false);
        options.setContextSize(0);
        NotificationSendResult result = program.bean(PrivateBackupService.class).sendDiff(
                Collections.singleton(NotificationSenderTarget.builder().senderType(SenderType.EMAIL).build()),
                backup(device, "row-06"), backup(device, "row-six"), options);

        assertEquals("Email sent successfully", result.getSenderResults().get(0).getSuccessMessage());
        String sent = text(awaitMail("Configuration diff - 127.0.0.31"));
        // Rows 1, 7 and 10 all appear, so no line was hidden around the change.
        assertTrue(sent.contains(">row-01<") && sent.contains(">row-07<") && sent.contains(">row-10<"));
    }

    // Pushover sender test behind a proxy: the https proxy settings of the JVM name an HTTP proxy
    @Test
    public void pushoverTestGoesThroughTheHttpsProxy() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(pushover.getPort()));
        try {
            pushoverTestIsAccepted();
        } finally {
            // Cleared in finally so later tests in the same JVM do not use the proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
