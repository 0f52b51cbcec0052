/*
 * Quartz job that starts a network scan for every config attached to one schedule. The core client
 * and repositories come from the merged job data map and the schedule id from the job detail's own
 * map; the schedule is reloaded together with its group and its configs are fetched each run. When
 * the schedule is gone or has no configs left, the job removes the trigger that fired it so it
 * stops repeating.
 */
package net.dravevan.business.core;

import java.util.Set;

import net.dravevan.business.database.repository.NetworkScanConfigRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.Schedule;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkScanJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(NetworkScanJob.class);

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        CoreClient coreClient = (CoreClient) context.getMergedJobDataMap().get("core");
        NetworkScanConfigRepository networkScanConfigRepo = (NetworkScanConfigRepository) context.getMergedJobDataMap()
                .get("networkScanConfigRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap()
                .get("scheduleRepo");
        // Read from the job detail's map, not the merged one, so a trigger entry cannot override
        // which schedule this job serves.
        final long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");
        final Schedule schedule = scheduleRepo.findAndLoadGroup(scheduleId);
        if (schedule == null) {
            // unschedule the job when its schedule no longer exists
            log.warn("Schedule not found id {}", scheduleId);
            unschedule(context);
            return;
        }
        Set<NetworkScanConfig> scheduledConfigs = networkScanConfigRepo.findBySchedule(schedule);

        // A schedule with no configs left is treated like a deleted one and its trigger is
        // removed.
        if (scheduledConfigs.isEmpty()) {
            log.warn("No network config found for {}", schedule);
            unschedule(context);
            return;
        }

        log.info("Running network scan for {} config(s)", scheduledConfigs.size());
        for (NetworkScanConfig config : scheduledConfigs) {
            try {
                // A disabled connector for one config is logged and the loop goes on with the
                // remaining configs.
                coreClient.runNetworkScan(config);
            } catch (ConnectorDisabledException e) {
                log.warn(e.getMessage());
            }
        }
    }

    /**
     * Removes only the trigger that fired this run; if that fails it is just logged, so the job
     * fires again and repeats the same check.
     */
    private void unschedule(final JobExecutionContext context) {
        try {
            context.getScheduler().unscheduleJob(context.getTrigger().getKey());
        } catch (SchedulerException e) {
            log.warn("Failed to unschedule job", e);
        }
    }

    @Override
    public String toString() {
        return UserJobType.NETWORK_SCAN.toString();
    }
}
