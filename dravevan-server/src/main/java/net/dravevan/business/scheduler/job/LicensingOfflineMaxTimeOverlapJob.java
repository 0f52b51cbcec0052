/*
 * Publishes a LicensingOfflineTooLongEvent each time it fires. It reads nothing from the job data
 * map and makes no decision itself, so the event's listeners do all the handling.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.licensing.event.LicensingOfflineTooLongEvent;
import net.dravevan.business.scheduler.AbstractJob;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.springframework.context.ApplicationContext;

@DisallowConcurrentExecution
public class LicensingOfflineMaxTimeOverlapJob extends AbstractJob {

    /**
     * Must be set through setAppContext before the first firing, or executeJob throws a
     * NullPointerException.
     */
    private ApplicationContext appContext;

    @Override
    protected void executeJob(JobExecutionContext context) {
        appContext.publishEvent(new LicensingOfflineTooLongEvent());
    }

    @Override
    public int getSkipExecutionTimes() {
        return 1;
    }

    public void setAppContext(ApplicationContext appContext) {
        this.appContext = appContext;
    }
}
