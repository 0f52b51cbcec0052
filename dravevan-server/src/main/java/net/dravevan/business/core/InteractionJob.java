/*
 * Quartz job fired by a schedule's trigger that starts a device interaction for each interaction
 * config attached to that schedule. Its collaborators come from the merged job data map under the
 * keys core, interactionConfigRepo and scheduleRepo, while the schedule ID is read from the job
 * detail's own map. When the schedule no longer exists or has no configs, the trigger that fired
 * is unscheduled, so the job does not run again through it.
 */
package net.dravevan.business.core;

import java.util.Set;

import net.dravevan.business.database.repository.InteractionConfigRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.Schedule;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InteractionJob extends AbstractTransactionalJob {
    private static final Logger log = LoggerFactory.getLogger(InteractionJob.class);

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        CoreClient coreClient = (CoreClient) context.getMergedJobDataMap().get("core");
        InteractionConfigRepository interactionConfigRepo = (InteractionConfigRepository) context.getMergedJobDataMap().get("interactionConfigRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");
        // Taken from the job detail's map rather than the merged map used for the other entries,
        // so it must be stored on the job detail itself.
        long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");

        Schedule schedule = scheduleRepo.findAndLoadGroup(scheduleId);
        if (schedule == null) {
            log.warn("Schedule not found id {}", scheduleId);
            unschedule(context);
            return;
        }
        Set<InteractionConfig> scheduledConfigs = interactionConfigRepo.findBySchedule(schedule);
        if (scheduledConfigs.isEmpty()) {
            log.warn("No interaction config found for {}", schedule);
            unschedule(context);
            return;
        }

        log.info("Running interaction for {} config(s)", scheduledConfigs.size());
        // Each config is handed to the core client in turn; this job does not wait for any
        // interaction's result.
        for (InteractionConfig config : scheduledConfigs) {
            coreClient.runDeviceInteraction(config);
        }
    }

    /**
     * Removes only the trigger that fired this run; a scheduler failure is logged and swallowed,
     * so the job still returns normally.
     */
    private void unschedule(JobExecutionContext context) {
        try {
            context.getScheduler().unscheduleJob(context.getTrigger().getKey());
        } catch (SchedulerException e) {
            log.warn("Failed to unschedule job", e);
        }
    }
}
