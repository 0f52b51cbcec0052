/*
 * One-time patch for a group that removes repeated backups. It walks each device's backups from
 * oldest to newest and deletes every backup equal to the last one kept, moving the kept backup's
 * last-valid time forward to cover it. The group's PatchesApplied record gates the run: the patch
 * returns early if its flag is set, and sets and saves the flag only after all devices are
 * processed.
 */
package net.dravevan.system.bootstrap.boot.patch;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.dravevan.business.backup.comparator.BackupComparator;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.PatchesUsageRepository;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.PatchesApplied;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupsDuplicityPatch implements DataPatch {

    private static final Logger log = LoggerFactory.getLogger(BackupsDuplicityPatch.class);
    private final PatchesUsageRepository patchesUsageRepo;
    private final DeviceRepository deviceRepo;
    private final BackupRepository backupRepo;

    public BackupsDuplicityPatch(PatchesUsageRepository patchesUsageRepo, DeviceRepository deviceRepo, BackupRepository backupRepo) {
        this.patchesUsageRepo = patchesUsageRepo;
        this.deviceRepo = deviceRepo;
        this.backupRepo = backupRepo;
    }

    @Override
    public void patch(Group group) {
        PatchesApplied patchesApplied = patchesUsageRepo.findByGroup(group);
  
        // Requires a PatchesApplied record to exist for the group.
        if (patchesApplied.isBackupDuplicityRemoval()) {
            return;
        }
        
        log.info("Running duplicate backup removal patch");
  
        Set<Device> allGroupDevices = deviceRepo.findAllByGroup(group);
        
        for (Device d : allGroupDevices) {
            List<Backup> allDeviceBackups = backupRepo.findByDevice(d);

            // sort from oldest to newest
            allDeviceBackups.sort(Comparator.comparingLong(AbstractEntity::getCreateTime));
            
            Backup previousBackup = null;
            
            // previousBackup is the last backup kept, not simply the one before. For example, with
            // A, B and C all equal, B is deleted and A's last-valid time becomes B's create time.
            // C is then compared with A and deleted as well, leaving A valid until C's create
            // time.
            for (Backup currentBackup: allDeviceBackups) {
                // skip first cycle to be able to compare current vs previous
                if (previousBackup == null) {
                    previousBackup = currentBackup;
                    continue;
                }
                
                // The comparison also takes the device type into account, so whether two backups
                // count as equal depends on the device.
                BackupComparator comparator = BackupComparator.builder()
                      .backup1(currentBackup)
                      .backup2(previousBackup)
                      .deviceType(d.getType())
                      .build();
                
                if (comparator.equalBackups()) {
                    // duplicate - extend validity of previous, delete newer
                    previousBackup.setLastValidTime(currentBackup.getCreateTime());
                    this.backupRepo.save(previousBackup);
                    
                    this.backupRepo.delete(currentBackup);
                } else {
                    // different - save to previous
                    previousBackup = currentBackup;
                }
            }
        }
        
        // Reached only if no device threw, so a failure partway leaves the flag unset and a later
        // run repeats the whole pass.
        patchesApplied.setBackupDuplicityRemoval(true);
        patchesUsageRepo.save(patchesApplied);
    }
    
}
