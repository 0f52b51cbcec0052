package net.dravevan.business.scheduler.job;

import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.system.Dravevan;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DisallowConcurrentExecution
public class ProductVersionCheckJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(ProductVersionCheckJob.class);

    private Dravevan dravevan;

    /**
     * This job only delegates. setDravevan must have been called before it fires, and any exception
     * from checkNewVersion propagates out of executeJob unhandled here.
     */
    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        dravevan.checkNewVersion();
    }

    @Override
    public String toString() {
        return InternalJobType.LICENSING_VERSION_CHECK.toString();
    }

    public void setDravevan(Dravevan dravevan) {
        this.dravevan = dravevan;
    }
}
