/*
 * Deletes old history records of four kinds according to the stored history-jobs retention: device
 * history jobs, import history jobs, network scan history and config push history. Each run pulls
 * five repositories from the Quartz merged job data map and reads the retention. Only when it is
 * enabled does the run build one HistoryJobDataCleaner over the four history repositories and hand
 * it the retention. Otherwise it logs a warning and deletes nothing.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.retention.DataCleaner;
import net.dravevan.business.database.retention.HistoryJobDataCleaner;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.HistoryJobsRetention;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz job to delete history jobs according to the configured retention
 */
public class DeleteHistoryJobScheduledJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(DeleteHistoryJobScheduledJob.class);

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        // The merged map combines JobDetail and trigger data, with trigger values winning on equal
        // keys; every key read here must be present, or its later use fails with a
        // NullPointerException.
        DeviceHistoryJobRepository deviceHistoryJobRepo = (DeviceHistoryJobRepository) context.getMergedJobDataMap()
                .get("deviceHistoryJobRepo");
        ImportHistoryJobRepository importHistoryJobRepo = (ImportHistoryJobRepository) context.getMergedJobDataMap()
                .get("importHistoryJobRepo");
        NetworkScanHistoryRepository scanHistoryRepo = (NetworkScanHistoryRepository) context.getMergedJobDataMap()
                .get("scanHistoryRepo");
        ConfigPushHistoryRepository pushHistoryRepo = (ConfigPushHistoryRepository) context.getMergedJobDataMap()
                .get("pushHistoryRepo");
        HistoryJobsRetentionRepository historyJobsRetentionRepo = (HistoryJobsRetentionRepository) context.getMergedJobDataMap()
                .get("historyJobsRetentionRepo");

        // Fetched per run, so edits to the policy apply on the next firing without rescheduling.
        HistoryJobsRetention retention = historyJobsRetentionRepo.getRetention();

        if (retention.isEnabled()) {
            log.info("Deleting history jobs. Retention policy = '{}', retention value = '{}'", retention.getPolicy(),
                    retention.getRetentionValue());

            // The builder receives all four history repositories; which of them are consulted for
            // a given policy is decided inside cleanUpData.
            DataCleaner<HistoryJobsRetention> dataCleaner = HistoryJobDataCleaner.builder()
                    .deviceHistoryJobRepo(deviceHistoryJobRepo)
                    .importHistoryJobRepo(importHistoryJobRepo)
                    .scanHistoryRepo(scanHistoryRepo)
                    .pushHistoryRepo(pushHistoryRepo)
                    .build();

            dataCleaner.cleanUpData(retention);
        } else {
            // A disabled retention is logged at warn level on every firing, so it shows up once
            // per schedule interval.
            log.warn("History job clean-up is disabled. Retention policy = '{}', retention value = '{}'",
                    retention.getPolicy(), retention.getRetentionValue());
        }

    }

    @Override
    public String toString() {
        return UserJobType.DELETE_HISTORY_JOB.toString();
    }

}
