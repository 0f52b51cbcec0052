package net.dravevan.business.backup.comparator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import net.dravevan.schema.Backup;

import org.junit.Test;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;

public class BackupComparatorTest {

    private static final String EDGESWITCH_BACKUP = "!Current Configuration:\n"
            + "!\n"
            + "!System Description \"EdgeSwitch 24-Port Lite, 1.9.0, Linux 3.6.5\"\n"
            + "!System Up Time          \"%s\"\n"
            + "!Current SNTP Synchronized Time: %s\n"
            + "!\n"
            + "interface 0/1\n"
            + "description '%s'\n"
            + "exit\n";

    /**
     * Built as BackupResponseHandler builds it: no explicit flag, so dynamic content is ignored.
     */
    private static boolean equal(String newBackup, String oldBackup) {
        return BackupComparator.builder()
                .backup1(textBackup(newBackup))
                .backup2(textBackup(oldBackup))
                .deviceType(DeviceType.UBNT_ES)
                .build()
                .equalBackups();
    }

    private static Backup textBackup(String content) {
        Backup backup = new Backup();
        backup.setType(BackupType.TEXT);
        backup.setBytesBackup(content.getBytes(StandardCharsets.UTF_8));
        return backup;
    }

    private static String edgeswitch(String upTime, String clock, String description) {
        return String.format(EDGESWITCH_BACKUP, upTime, clock, description);
    }

    @Test
    public void changedUptimeAndClockLinesAreNoChange() {
        assertTrue(equal(edgeswitch("3 days 2 hrs 11 mins 42 secs", "Mar  1 10:15:32 2021 UTC", "uplink"),
                edgeswitch("0 days 0 hrs 5 mins 1 secs", "Feb 27 08:00:00 2021 UTC", "uplink")));
    }

    @Test
    public void changedInterfaceLineIsAChange() {
        assertFalse(equal(edgeswitch("3 days 2 hrs 11 mins 42 secs", "Mar  1 10:15:32 2021 UTC", "uplink to core"),
                edgeswitch("3 days 2 hrs 11 mins 42 secs", "Mar  1 10:15:32 2021 UTC", "uplink")));
    }

    @Test
    public void changedSettingBetweenTwoFortiosKeyBlocksIsAChange() {
        assertFalse(equal(DeviceType.FORTINET_FORTIOS, fortios("MIIEvQIBADANBgkq", "enable"),
                fortios("MIIEvgIBADANBgkr", "disable")));
    }

    private static boolean equal(DeviceType deviceType, String newBackup, String oldBackup) {
        return BackupComparator.builder()
                .backup1(textBackup(newBackup))
                .backup2(textBackup(oldBackup))
                .deviceType(deviceType)
                .build()
                .equalBackups();
    }

    private static String fortios(String key, String status) {
        return "config vpn certificate local\n"
                + "    edit \"Fortinet_CA_SSL\"\n"
                + "        set private-key \"-----BEGIN ENCRYPTED PRIVATE KEY-----\n" + key + "\n-----END ENCRYPTED PRIVATE KEY-----\"\n"
                + "    next\n"
                + "end\n"
                + "config system interface\n"
                + "    edit \"wan1\"\n"
                + "        set status " + status + "\n"
                + "    next\n"
                + "end\n"
                + "config vpn certificate local\n"
                + "    edit \"Fortinet_SSL\"\n"
                + "        set private-key \"-----BEGIN ENCRYPTED PRIVATE KEY-----\n" + key + "\n-----END ENCRYPTED PRIVATE KEY-----\"\n"
                + "    next\n"
                + "end\n";
    }
}
