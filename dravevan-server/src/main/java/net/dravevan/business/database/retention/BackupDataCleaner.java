/*
 * Deletes stored backups according to a BackupsRetention policy and returns how many were removed.
 * The age-based policy computes one cutoff instant and hands its epoch seconds to two repository
 * delete queries, adding their counts together. The keep-last policy goes through every device,
 * orders that device's backups by descending id and deletes those beyond the allowed number. Any
 * other policy only logs a warning and yields zero. At debug level, repository totals are queried
 * before and after the clean-up.
 */
package net.dravevan.business.database.retention;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.schema.Backup;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.Device;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"SqlDialectInspection", "SqlNoDataSourceInspection"})
@Builder
public class BackupDataCleaner implements DataCleaner<BackupsRetention> {

    private static final Logger log = LoggerFactory.getLogger(BackupDataCleaner.class);
    // Used only to render the cutoff in the info log.
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @NonNull
    private BackupRepository backupRepo;
    @NonNull
    private DeviceRepository deviceRepo;

    @Override
    public Integer cleanUpData(BackupsRetention retention) {
        // The count is an extra database query, so it runs only when debug output would actually
        // be written.
        if (log.isDebugEnabled()) {
            long count = backupRepo.count();
            log.debug("Backup count before clean-up is '{}'", count);
        }

        int deletedBackups = 0;
        // deletedBackups stays 0 for the default branch, so an unsupported policy still reaches
        // the summary log and returns 0.
        switch (retention.getPolicy()) {
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                // fetch current timestamp minus number of days
                Instant timePoint = Instant.now().minus(retention.getRetentionValue(), ChronoUnit.DAYS);

                log.info("Cleaning-up backup(s) created before '{}'", DATE_FORMAT.format(Date.from(timePoint)));
                // The repository takes the cutoff as epoch seconds. With a retention value of 7,
                // the cutoff is 7 × 86,400 = 604,800 seconds before now.
                deletedBackups = backupRepo.deleteUniqueBackupsOlderThan(timePoint.getEpochSecond());
                // The two delete queries cover separate groups of backups, so their counts are
                // added rather than overwritten.
                deletedBackups += backupRepo.deleteRepeatedBackupsOlderThan(timePoint.getEpochSecond());

                break;
            case KEEP_LAST_ENTITIES:
                // iterate over all devices
                for (Device device : deviceRepo.findAll()) {
                    // get list of backups for the given device
                    List<Backup> backups = backupRepo.findByDevice(device);
                    // if given list size is greater than allowed maximum
                    if (backups.size() > retention.getRetentionValue()) {
                        // sort the list from latest to oldest
                        backups.sort((backup1, backup2) -> {
                            // Equal ids compare as 0, which keeps the comparator consistent for
                            // identical entries.
                            if (Objects.equals(backup1.getId(), backup2.getId())) {
                                return 0;
                            }
                            // A larger id sorts first, so the backups with the highest ids are the
                            // ones kept.
                            return backup1.getId() > backup2.getId() ? -1 : 1;
                        });
                        // With a retention value of 3 and backups with ids 1 to 5, the sorted
                        // order is 5,4,3,2,1, so subList(3, 5) selects ids 2 and 1 for deletion. A
                        // retention value of 0 selects every backup of the device.
                        List<Backup> removeCandidates = backups.subList(retention.getRetentionValue(), backups.size());
                        backupRepo.deleteAll(removeCandidates);
                        // The count comes from the list size rather than from the repository,
                        // because deleteAll returns nothing here.
                        deletedBackups += removeCandidates.size();
                    }
                }
                break;
            default:
                log.warn("Unsupported retention policy = '{}'", retention.getPolicy());
        }

        log.info("Cleaned-up '{}' backup(s)", deletedBackups);
        if (log.isDebugEnabled()) {
            long count = backupRepo.count();
            log.debug("Backup count after clean-up is '{}'", count);
        }
        return deletedBackups;
    }
}
