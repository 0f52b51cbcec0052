package net.dravevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EmailConfig;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Group;
import net.dravevan.schema.NotificationConfig;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateBackupService;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.priv.PrivateNotificationService;

import org.junit.ClassRule;
import org.junit.Test;

import software.pritanor.core_api.shared.BackupType;

/**
 * Credentials, notification settings and diffs sent by email, through the services of the running program.
 */
public class NotificationsAndCredentialsTest {

    @ClassRule
    public static RunningProgram program = new RunningProgram();

    @Test
    public void theSameCredentialOrEnablePasswordAddedTwiceIsRefused() throws Exception {
        PrivateCredentialService credentials = program.bean(PrivateCredentialService.class);
        // the wizard stored admin/admin
        DeviceCredential again = new DeviceCredential();
        again.setUsername("admin");
        again.setPassword("admin");
        again.setDescription("again");
        assertRefused("Device credentials already exist.", () -> credentials.save(again, program.group()));

        credentials.save(enablePassword("enable"));
        assertRefused("Enable password already exists.", () -> credentials.save(enablePassword("enable")));
        assertEquals(1, credentials.countEnablePasswords());
    }

    @Test
    public void changedNotificationSettingsAreSavedAndStayAfterAReload() {
        PrivateNotificationService notifications = program.bean(PrivateNotificationService.class);
        Group group = program.group();
        NotificationConfig stored = notifications.getNotificationConfig(group);
        NotificationConfig edited = stored.copy();
        edited.setNotifyOnSuccessfulBackups(true);
        edited.setFqdnInNotificationTitle(true);

        // the settings' Save stores the edited copy only when it differs from the stored config
        assertNotEquals(stored, edited);
        notifications.saveNotificationConfig(edited, group);

        NotificationConfig reloaded = notifications.getNotificationConfig(group);
        assertTrue(reloaded.getNotifyOnSuccessfulBackups());
        assertTrue(reloaded.getFqdnInNotificationTitle());
        assertEquals(edited, reloaded);
    }

    @Test
    public void diffWithOnlyChangedLinesIsMailedWithTheDefaultContextWhenNoneIsSet() throws Exception {
        GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        try {
            PrivateNotificationService notifications = program.bean(PrivateNotificationService.class);
            Group group = program.group();
            EmailConfig email = notifications.getEmailConfig(group);
            email.setEnabled(true);
            email.setSmtpServer("127.0.0.1");
            email.setSmtpPort(greenMail.getSmtp().getPort());
            email.setMailFrom("dravevan@localhost");
            email.setMailTo("admin@localhost");
            notifications.saveEmailConfig(email, group);
            // the diff context size of the notification settings cleared
            NotificationConfig config = notifications.getNotificationConfig(group);
            config.setDiffContextSize(null);
            notifications.saveNotificationConfig(config, group);

            Device device = program.addDevices("127.0.0.21").iterator().next();
            Backup original = backup(device, "row-06");
            Backup revised = backup(device, "row-six");
            // as the diff view's Send diff with "only changed lines" asks
            NotificationSendResult result = program.bean(PrivateBackupService.class).sendDiff(
                    Collections.singleton(NotificationSenderTarget.builder().senderType(SenderType.EMAIL).build()),
                    original, revised, new DiffSendOptions(true, false, true, false));

            assertEquals("Email sent successfully", result.getSenderResults().get(0).getSuccessMessage());
            assertTrue(greenMail.waitForIncomingEmail(10000, 1));
            String mail = GreenMailUtil.getWholeMessage(greenMail.getReceivedMessages()[0]).replace("=\r\n", "");
            // two lines kept on either side of the changed sixth
            assertTrue(mail.contains("...(3 lines hidden)") && mail.contains(">row-04<") && mail.contains("...(2 lines hidden)"));
        } finally {
            greenMail.stop();
        }
    }

    private static EnablePassword enablePassword(String password) {
        EnablePassword enablePassword = new EnablePassword();
        enablePassword.setPassword(password);
        return enablePassword;
    }

    private static void assertRefused(String message, ServiceCall call) {
        try {
            call.run();
            fail("accepted");
        } catch (ServiceException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private interface ServiceCall {
        void run() throws ServiceException;
    }

    /**
     * A backup of ten lines, row-01 to row-10, with the sixth given.
     */
    private static Backup backup(Device device, String sixth) {
        Backup backup = new Backup();
        backup.setDevice(device);
        backup.setType(BackupType.TEXT);
        backup.setBytesBackup(IntStream.rangeClosed(1, 10)
                .mapToObj(i -> i == 6 ? sixth : String.format("row-%02d", i))
                .collect(Collectors.joining("\n", "", "\n")).getBytes(StandardCharsets.UTF_8));
        return program.bean(BackupRepository.class).save(backup);
    }
}
