package net.dravevan.business.scheduler;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.schema.Group;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * Job that allows access of certain variables. Quartz can create a new job instance every time the job is going to be executed, so fields of the object are
 * reset for every execution. RULE: Don't initialize Job members. Every information that job needs is passed using JobDataMap or SchedulerContext.
 */
@PersistJobDataAfterExecution
public abstract class AbstractJob extends QuartzJobBean {

    /**
     * Per the class rule, these fields are assigned only inside executeInternal and never
     * initialized at declaration.
     */
    private final static Logger log = LoggerFactory.getLogger(AbstractJob.class);

    private final static String SKIP_EXECUTION_COUNTER_KEY = "skip_execution_counter_key";

    private SchedulerContext schedulerContext;

    private JobExecutionContext jobContext;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        log.debug("Running job {}", this.toString());

        try {
            // Both fields are assigned before any other step, because get and getGroup read them.
            this.jobContext = context;
            this.schedulerContext = context.getScheduler().getContext();
        } catch (SchedulerException e) {
            log.error("Scheduler context not available: {}", e.getMessage());
            // Without the scheduler context the job cannot run, so it returns normally instead of
            // failing the trigger.
            return;
        }

        // The counter is seeded from getSkipExecutionTimes only when the key is absent. While the
        // stored value is above zero, each run lowers it by one and returns without executing. For
        // example, a seed of 2 makes runs leave 1 and then 0. It lives in the job's own data map, which is
        // kept between runs; the merged map is built anew for every run.
        jobContext.getJobDetail().getJobDataMap().putIfAbsent(SKIP_EXECUTION_COUNTER_KEY, getSkipExecutionTimes());
        int skipCount = jobContext.getJobDetail().getJobDataMap().getInt(SKIP_EXECUTION_COUNTER_KEY);
        if (skipCount > 0) {
            jobContext.getJobDetail().getJobDataMap().put(SKIP_EXECUTION_COUNTER_KEY, --skipCount);
            return;
        }

        try {
            executeJob(context);
        } catch (InternalExecutionException ee) {
            log.error("Internal scheduling system error");
        } catch (JobExecutionException jex) {
            throw jex;
        } catch (Exception e) {
            log.warn("Job {} failed", this.getClass().getSimpleName(), e);
            throw new JobExecutionException(e);
        }
    }

    protected abstract void executeJob(JobExecutionContext context) throws JobExecutionException;

    protected final Group getGroup() {
        log.trace("Getting group");

        GroupRepository groupRepo = (GroupRepository) jobContext.getMergedJobDataMap().get("groupRepo");
        if (groupRepo == null) {
            log.warn("Group repository not found in job data map!");
            throw new InternalExecutionException();
        }

        Group group = (Group) jobContext.getMergedJobDataMap().get("group");
        if (group == null) {
            log.warn("Group not found in job data map!");
            throw new InternalExecutionException();
        }

        // Returns the group reloaded by id, not the instance stored in the map.
        return groupRepo.findOne(group.getId());
    }

    /**
     * Gets value from scheduler context.
     */
    protected Object get(String key) {
        return schedulerContext.get(key);
    }

    /**
     * Number of executions to skip before the job actually runs.
     */
    public int getSkipExecutionTimes() {
        // A result of 0 means no run is skipped.
        return 0;
    }

    private class InternalExecutionException extends RuntimeException {

    }
}
