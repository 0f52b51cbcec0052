/*
 * Quartz job that runs one Powercode device import. Each run loads the oldest Powercode config by
 * creation time, independent of the group, and returns early when the config or its schedule is
 * missing. Otherwise it imports through a PowercodeImporter into the job's group and logs the
 * result. Exceptions are logged and rethrown as JobExecutionException.
 */
package net.dravevan.business.importer;

import lombok.Setter;
import net.dravevan.business.database.repository.PowercodeConfigRepository;
import net.dravevan.business.importer.impl.powercode.PowercodeImporter;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.Group;
import net.dravevan.schema.PowercodeConfig;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Setter
public class PowercodeImportJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(PowercodeImportJob.class);

    private ImportHandler importHandler;
    /**
     * Named to match the powerCodeConfigRepo key that ImportPowercodeService puts in the job data
     * map.
     */
    private PowercodeConfigRepository powerCodeConfigRepo;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        try {
            Group group = getGroup();

            log.info("Looking for Powercode config");

            PowercodeConfig config = powerCodeConfigRepo.findFirstByOrderByCreateTimeAsc();

            if (config == null) {
                log.warn("Powercode config not found!!!");
                return;
            }

            // A config without a schedule is skipped here too, matching the check
            // ImportPowercodeService makes before scheduling.
            if (config.getSchedule() == null) {
                log.warn("Powercode config has no schedule!!!");
                return;
            }

            ImportResult result = importHandler.importDevices(new PowercodeImporter(config), group, null);

            log.info("Powercode {}", result);
        } catch (Exception ex) {
            log.warn("Job failed. Reason = {}", ex.getMessage());
            throw new JobExecutionException(ex);
        }
    }

    @Override
    public String toString() {
        return UserJobType.IMPORT_POWERCODE.toString();
    }

}
