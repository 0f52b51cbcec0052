/*
 * One-time patch that removes spaces and tabs at the end of each line in every backup of every
 * device in a group. It decodes each backup byte for byte, strips the whitespace line by line and
 * saves the backup again. The group's PatchesApplied flag decides whether backups are rewritten.
 * The flag is then set and saved on every call.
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

public class BackupsTrailingWhitespacePatch implements DataPatch {

    private static final Logger log = LoggerFactory.getLogger(BackupsTrailingWhitespacePatch.class);
    private final PatchesUsageRepository patchesUsageRepo;
    private final DeviceRepository deviceRepo;
    private final BackupRepository backupRepo;

    public BackupsTrailingWhitespacePatch(PatchesUsageRepository patchesUsageRepo, DeviceRepository deviceRepo, BackupRepository backupRepo) {
        this.patchesUsageRepo = patchesUsageRepo;
        this.deviceRepo = deviceRepo;
        this.backupRepo = backupRepo;
    }

    @Override
    public void patch(Group group) {
        PatchesApplied patchesApplied = patchesUsageRepo.findByGroup(group);
  
        if (!patchesApplied.isTrailingWhitespaceRemoval()) {
            
            log.info("Running backup trailing whitespace removal patch");
  
            Set<Device> allGroupDevices = deviceRepo.findAllByGroup(group);

            for (Device d : allGroupDevices) {
                List<Backup> allDeviceBackups = backupRepo.findByDevice(d);
                
                for (Backup backup : allDeviceBackups) {
                    // ISO-8859-1 maps each byte to one character and back, so the bytes the patch
                    // does not change are saved as they were.
                    String backupString = new String(backup.getBytesBackup(), StandardCharsets.ISO_8859_1);
                    backupString = trimTailingWhitespace(backupString);

                    backup.setBytesBackup(backupString.getBytes(StandardCharsets.ISO_8859_1));
                    this.backupRepo.save(backup);
                }
            }
        }

        patchesApplied.setTrailingWhitespaceRemoval(true);
        patchesUsageRepo.save(patchesApplied);
    }

    /**
     * Deletes in place in a StringBuilder, line by line, so later newline positions shift left.
     * Only space and tab are removed, so a \r just before \n stops the removal on that line.
     */
    private String trimTailingWhitespace(String s) {
        int index = 0;
        int lineIndex;
        int removedWsCount;
        StringBuilder sb = new StringBuilder(s);
        
        // Each pass finds the next newline, or the end of the text for the last line, and deletes
        // whitespace walking backwards from just before it.
        while (true) {
            lineIndex = sb.indexOf("\n", index);

            if (lineIndex == -1) {
                // last line
                index = sb.length();
            } else {
                index = lineIndex;
            }

            removedWsCount = 0;
            // The backward walk stops at a previous line's \n, because that is neither space nor
            // tab, so it never reaches into an earlier line.
            while (index != 0) {
                index--;

                if (sb.charAt(index) == ' '
                        || sb.charAt(index) == '\t') {
                    sb.deleteCharAt(index);
                    removedWsCount++;
                } else {
                    break;
                }
            }

            if(lineIndex == -1) {
                break;
            }

            // The newline has moved left by removedWsCount, so this points just past it. For
            // example, in "ab  \ncd\t", the newline at 4 loses the two spaces before it and moves
            // to 2, so the search resumes at 3. The last line then loses its tab, giving "ab\ncd".
            index = lineIndex - removedWsCount + 1;
        }

        return sb.toString();
    }
}
