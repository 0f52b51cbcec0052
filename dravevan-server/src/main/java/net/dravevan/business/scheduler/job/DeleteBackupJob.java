/*
 * Runs scheduled deletion of backups under the stored backups retention setting. Each run takes
 * its repositories from the Quartz merged job data map and reads the retention. When retention is
 * enabled, a BackupDataCleaner built from the backup and device repositories applies it; when it
 * is disabled, the run only logs a warning and deletes nothing.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.retention.BackupDataCleaner;
import net.dravevan.business.database.retention.DataCleaner;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.BackupsRetention;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteBackupJob extends AbstractTransactionalJob {
    private static final Logger log = LoggerFactory.getLogger(DeleteBackupJob.class);

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        // Keys must match those put into the job data map when the job is scheduled; a missing key
        // yields null and fails on first use, a wrong type throws ClassCastException.
        BackupRepository backupRepo =
                (BackupRepository)context.getMergedJobDataMap().get("backupRepo");

        DeviceRepository deviceRepo =
                (DeviceRepository)context.getMergedJobDataMap().get("deviceRepo");

        BackupsRetentionRepository backupRetentionRepo =
                (BackupsRetentionRepository)context.getMergedJobDataMap().get(
                        "backupsRetentionRepo");

        // Read on every run rather than cached, so a changed policy takes effect on the next
        // firing.
        BackupsRetention retention = backupRetentionRepo.getRetention();
        if (retention.isEnabled()) {
            DataCleaner<BackupsRetention> dataCleaner = BackupDataCleaner.builder()
                .backupRepo(backupRepo)
                .deviceRepo(deviceRepo)
                .build();
            log.info("Deleting backups. Retention policy = '{}', retention value = '{}'", retention.getPolicy(),
                    retention.getRetentionValue());
            // The whole retention object is passed on, so how the policy and value select backups
            // is decided inside cleanUpData.
            dataCleaner.cleanUpData(retention);
        } else {
            log.warn("Backup clean-up is disabled. Retention policy = '{}', retention value = '{}'", retention.getPolicy(),
                    retention.getRetentionValue());
        }
    }

    @Override
    public String toString() {
        return UserJobType.DELETE_BACKUP.toString();
    }
}
