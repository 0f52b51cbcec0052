package net.dravevan.business.scheduler;

import java.util.Map;

import net.dravevan.schema.Schedule;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scheduler {

    private final static Logger log = LoggerFactory.getLogger(Scheduler.class);

    /* set to true to prevent any scheduling */
    private boolean turnOff = false;

    private final org.quartz.Scheduler scheduler;

    /**
     * Delegate to {@link #scheduleJob(UserJobType, Schedule, Map)} without additional job data.
     */
    public JobKey scheduleJob(UserJobType type, Schedule schedule) {
        return scheduleJob(type, schedule, null);
    }

    /**
     * Schedules a user job triggered by the schedule's cron expression.
     *
     * @param schedule {@link Schedule}
     * @param dataMap  Map containing options of parameters that should be delegated to the job(s) handler.
     */
    public JobKey scheduleJob(UserJobType type, Schedule schedule, Map<String, Object> dataMap) {
        log.info("Scheduling '{}' job '{}'", type, schedule.getName());
        // While turnOff is true nothing is scheduled, and callers get null.
        if (turnOff) {
            log.info("Scheduling terminated, scheduler is turned off");
            return null;
        }

        // The trigger is identified by the cron expression within the type's group. A second
        // schedule of the same type with the same expression therefore finds an existing trigger
        // and returns null.
        Trigger trigger = getJobTrigger(schedule, type);
        try {
            if (scheduler.checkExists(trigger.getKey())) {
                log.info("Job already scheduled '{}'", schedule.getName());
                return null;
            }
        } catch (SchedulerException e) {
            log.warn(e.getMessage());
            return null;
        }

        // The job is keyed by schedule name within the type's group and carries scheduleId in its
        // own data map.
        JobDetail jobDetail = JobBuilder.newJob().withIdentity(schedule.getName(), type.getGroup()).ofType(type.getJobClass()).usingJobData("scheduleId", schedule.getId()).build();
        try {
            // Caller data goes into the trigger's map. In the merged map a job reads, trigger
            // entries override job detail entries with the same key.
            putDataToJobContext(trigger.getJobDataMap(), dataMap);
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            log.warn("Unable to schedule job - '{}'", e.getMessage());
            return null;
        }
        // The key is returned only when Quartz accepted the job. Null comes from turnOff, an
        // existing trigger, a failed lookup or a rejected job.
        return jobDetail.getKey();
    }

    public void unscheduleJob(UserJobType type, Schedule schedule) {
        log.info("Un-scheduling '{}' job '{}'", type, schedule.getName());
        try {
            // This rebuilds the same identity as scheduleJob, so the schedule's current cron
            // expression must match the one it was scheduled with.
            TriggerKey key = getJobTrigger(schedule, type).getKey();
            boolean unscheduled = scheduler.unscheduleJob(key);
            if (!unscheduled) {
                log.info("Job not found");
            }
        } catch (SchedulerException e) {
            log.warn("Unable to un-schedule job - '{}'", e.getMessage());
        }
    }

    /**
     * Delegate to {@link #scheduleInternalJob(InternalJobType, int, Map)} without additional job data.
     *
     * @param type     Type of the job that will be scheduled
     * @param interval Interval in seconds when the job is supposed to be run
     * @return JobKey
     */
    public JobKey scheduleInternalJob(InternalJobType type, int interval) {
        return scheduleInternalJob(type, interval, null);
    }

    /**
     * Schedules an internal job repeating forever at a fixed interval.
     *
     * @param type     Type of the job that will be scheduled
     * @param interval Interval in seconds when the job is supposed to be run
     * @param dataMap  Map containing options of parameters that should be delegated to the job(s) handler.
     */
    public JobKey scheduleInternalJob(InternalJobType type, int interval, Map<String, Object> dataMap) {
        log.debug("Scheduling internal job '{}'", type);
        if (turnOff) {
            log.debug("Scheduling terminated, scheduler is turned off");
            return null;
        }

        try {
            // Repeats every interval seconds until unscheduled, starting now. Trigger and job
            // share the type's name and group, so scheduling a type already present makes Quartz
            // throw; the exception is logged and null returned.
            SimpleTrigger trigger = TriggerBuilder.newTrigger().withIdentity(type.getName(), type.getGroup()).withSchedule(SimpleScheduleBuilder.simpleSchedule().withIntervalInSeconds(interval).repeatForever()).build();
            putDataToJobContext(trigger.getJobDataMap(), dataMap);
            JobDetail jobDetail = JobBuilder.newJob().withIdentity(type.getName(), type.getGroup()).ofType(type.getJobClass()).build();
            scheduler.scheduleJob(jobDetail, trigger);
            return jobDetail.getKey();
        } catch (SchedulerException e) {
            log.warn("Unable to schedule internal job. '{}'", e.getMessage());
            return null;
        }
    }

    public void unScheduleInternalJob(InternalJobType type) {
        try {
            // The trigger is built only to obtain the key matching scheduleInternalJob.
            TriggerKey key = TriggerBuilder.newTrigger().withIdentity(type.getName(), type.getGroup()).build().getKey();
            scheduler.unscheduleJob(key);
        } catch (SchedulerException e) {
            log.warn("Unable to unschedule internal job. '{}' , Reason = '{}'", type.toString(), e.getMessage());
        }
    }

    private Trigger getJobTrigger(Schedule schedule, UserJobType type) {
        return TriggerBuilder.newTrigger().withIdentity(schedule.getCronExpression(), type.getGroup()).withSchedule(CronScheduleBuilder.cronSchedule(schedule.getCronExpression())).build();

    }

    private void putDataToJobContext(JobDataMap jobDataMap, Map<String, Object> map) {
        // A null map leaves the job data map unchanged.
        if (map == null) return;

        for (String mapKey : map.keySet()) {
            jobDataMap.put(mapKey, map.get(mapKey));
        }
    }

    public Scheduler(org.quartz.Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
