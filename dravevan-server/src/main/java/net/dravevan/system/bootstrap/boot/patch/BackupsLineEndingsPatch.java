/*
 * One-time patch that rewrites every backup of every device in a group. It converts CR and CRLF to
 * LF, drops blank lines at the start and end, and makes the content end in exactly one newline.
 * The group's PatchesApplied flag decides whether backups are rewritten. The flag is then set and
 * saved on every call, whether or not this run did any work.
 */
package net.dravevan.system.bootstrap.boot.patch;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.PatchesUsageRepository;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.PatchesApplied;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupsLineEndingsPatch implements DataPatch {
    
    private static final Logger log = LoggerFactory.getLogger(BackupsLineEndingsPatch.class);
    
    private final PatchesUsageRepository patchesUsageRepo;
    private final DeviceRepository deviceRepo;
    private final BackupRepository backupRepo;

    public BackupsLineEndingsPatch(PatchesUsageRepository patchesUsageRepo, DeviceRepository deviceRepo, BackupRepository backupRepo) {
        this.patchesUsageRepo = patchesUsageRepo;
        this.deviceRepo = deviceRepo;
        this.backupRepo = backupRepo;
    }
    
    @Override
    public void patch(Group group) {
        PatchesApplied patchesApplied = patchesUsageRepo.findByGroup(group);
  
        if (!patchesApplied.isBackupLineEndingsFix()) {
            
            log.info("Running backup line endings fix patch");
  
            Set<Device> allGroupDevices = deviceRepo.findAllByGroup(group);

            for (Device d : allGroupDevices) {
                List<Backup> allDeviceBackups = backupRepo.findByDevice(d);
                
                for (Backup backup : allDeviceBackups) {
                    // ISO-8859-1 maps each byte to one character and back, so the bytes the patch
                    // does not change are saved as they were.
                    String backupString = new String(backup.getBytesBackup(), StandardCharsets.ISO_8859_1);
                    backupString = normalizeLineEndings(backupString);
                    backupString = trimEmptyLines(backupString);

                    backup.setBytesBackup(backupString.getBytes(StandardCharsets.ISO_8859_1));
                    this.backupRepo.save(backup);
                }
            }
        }

        patchesApplied.setBackupLineEndingsFix(true);
        patchesUsageRepo.save(patchesApplied);
    }
    
    /**
     * The order matters: replacing lone \r first would turn each \r\n into two newlines. For
     * example, "a\r\nb\rc" becomes "a\nb\nc".
     */
    private String normalizeLineEndings(String s) {
        // first, replace explicit \r\n with \n
        s = s.replace("\r\n", "\n");

        // then replace \r with \n
        s = s.replace("\r", "\n");

        return s;
    }

    /**
     * Only lines that are completely empty are removed; a line holding spaces is kept. For
     * example, "\n\na\nb\n\n" becomes "a\nb\n", "\n\n\n" becomes "\n", and an empty string, which
     * has no newline, becomes "\n".
     */
    private String trimEmptyLines(String s) {
        // single newline == empty file == don't touch
        if (s.equals("\n")) {
            return s;
        }

        // no newline == single line == newline required
        if (!s.contains("\n")) {
            return s + "\n";
        }

        log.trace("Stripping empty lines from beginning of backup");
        while(!s.isEmpty() && s.charAt(0) == '\n') {
            s = s.substring(1);
        }

        // only newlines == empty file
        if (s.isEmpty()) {
            return "\n";
        }

        log.trace("Stripping empty lines from ending of backup");
        // Ends safely: after the leading strip, s is not empty and starts with a non-newline
        // character, so removal stops before reaching index -1.
        while(true) {
            int lastCharPos = s.length() - 1;

            if (s.charAt(lastCharPos) != '\n') {
                break;
            }

            s = s.substring(0, lastCharPos);
        }

        return s + "\n";
    }
}
