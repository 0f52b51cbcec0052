/*
 * Quartz job body that pulls its collaborators from the merged job data map and loads the schedule
 * by the id in the job detail. It then asks the core client to discover and back up every device
 * on that schedule. A missing schedule ends the run quietly. A schedule with no devices makes the
 * job remove its own trigger. The class is marked so Quartz stores the job data again after each
 * run.
 */
package net.dravevan.business.core;

import java.util.Set;

import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.Device;
import net.dravevan.schema.Schedule;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the job to be run by {@link org.quartz.Scheduler}. The user can schedule a scheduler which points to this job
 */

@PersistJobDataAfterExecution
public class DeviceDiscoveryBackupJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(DeviceDiscoveryBackupJob.class);

    @Override
    protected void executeJobWithinTransaction(final JobExecutionContext adCtx) throws JobExecutionException {
        // These keys must match the entries placed in the data map when the job was scheduled. A
        // missing key yields null and fails on first use.
        CoreClient coreClient = (CoreClient) adCtx.getMergedJobDataMap().get("core");
        DeviceRepository deviceRepo = (DeviceRepository) adCtx.getMergedJobDataMap().get("deviceRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) adCtx.getMergedJobDataMap().get("scheduleRepo");

        // The id is read from the job detail's own map, not the merged one, so trigger data cannot
        // override it.
        long scheduleId = adCtx.getJobDetail().getJobDataMap().getLong("scheduleId");
        final Schedule schedule = scheduleRepo.findAndLoadGroup(scheduleId);

        // Returns without unscheduling, so the trigger keeps firing and logs this warning on each
        // run.
        if (schedule == null) {
            log.warn("Schedule not found id {}", scheduleId);
            return;
        }

        log.info("Looking for devices to discover/backup");
        Set<Device> devices = deviceRepo.findAllBySchedule(schedule);
        if (devices.isEmpty()) {
            log.warn("No device(s) found associated with schedule {}, Un-scheduling job.", schedule.getName());

            try {
                // Removes only the trigger that fired this run. A failure here is logged and the
                // run still ends without sending anything.
                adCtx.getScheduler().unscheduleJob(adCtx.getTrigger().getKey());
            } catch (SchedulerException e) {
                log.warn("Failed to unschedule job", e);
            }
            return;
        }

        // No correlation id is passed, so these scheduled runs cannot be linked to a caller's
        // flow.
        coreClient.discoverAndBackup(devices, null);
    }

    @Override
    public String toString() {
        // Reports the job type name, so logs and listeners see DISC_BACKUP instead of the class
        // name.
        return UserJobType.DISC_BACKUP.toString();
    }
}
