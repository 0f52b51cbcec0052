/*
 * Probes the licensing service on each firing by calling healthCheck on the LicensingClient taken
 * from the merged job data map, and records only the boolean result in a debug log line.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.InternalJobType;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisallowConcurrentExecution
public class LicensingReachabilityJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(LicensingReachabilityJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) {
        LicensingClient licensingClient =
                (LicensingClient) context.getMergedJobDataMap().get("licensingClient");

        // The result goes only to the debug log; this job neither stores it nor fails when it is
        // false.
        boolean health = licensingClient.healthCheck();
        log.debug("Licensing server is {}", health);
    }

    @Override
    public String toString() {
        return InternalJobType.LICENSING_REACHABILITY.toString();
    }
}
