/*
 * Triggers device license synchronization by taking the LicenseSynchronizationService from the
 * merged job data map and calling synchronizeDevices once per run, never concurrently for the same
 * job detail.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.licensing.LicenseSynchronizationService;
import net.dravevan.business.scheduler.AbstractJob;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisallowConcurrentExecution
public class LicenseSyncJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(LicenseSyncJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) {
        log.debug("License sync job executed");
        // The key contains a space and must match the scheduling side exactly.
        LicenseSynchronizationService service = (LicenseSynchronizationService) context.getMergedJobDataMap()
                .get("License synchronization");
        service.synchronizeDevices();
    }

    @Override
    public int getSkipExecutionTimes() {
        return 1;
    }
}
