/*
 * Quartz job that runs one PRTG device import. Each run loads the oldest PRTG config by creation
 * time, which does not depend on the group, and returns early when the config or its schedule is
 * missing. Otherwise it imports through a PRTGImporter into the job's group and logs the result.
 * Exceptions are logged and rethrown as JobExecutionException.
 */
package net.dravevan.business.importer;

import lombok.Setter;
import net.dravevan.business.database.repository.PRTGConfigRepository;
import net.dravevan.business.importer.impl.prtg.PRTGImporter;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.schema.Group;
import net.dravevan.schema.PRTGConfig;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Setter
public class PRTGImportJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(PRTGImportJob.class);

    /**
     * Both are set through Lombok setters; a missing one surfaces as a wrapped exception from
     * executeJob.
     */
    private ImportHandler importHandler;
    private PRTGConfigRepository prtgConfigRepo;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        try {
            Group group = getGroup();

            log.info("Looking for PRTG config");

            PRTGConfig config = prtgConfigRepo.findFirstByOrderByCreateTimeAsc();

            if (config == null) {
                log.warn("PRTG config not found");
                return;
            }

            if (config.getSchedule() == null) {
                log.warn("PRTG config has no schedule");
                return;
            }

            ImportResult result = importHandler.importDevices(new PRTGImporter(config), group, null);

            log.info("PRTG '{}'", result);
        } catch (Exception ex) {
            log.warn("Job failed. Reason = '{}'", ex.getMessage());
            throw new JobExecutionException(ex);
        }
    }

}
