/*
 * Quartz job that runs one NetXMS device import for its group. On each execution it reloads the
 * group's config, returns early without importing when the config or its schedule is missing, and
 * otherwise passes a NetxmsImporter to the ImportHandler and logs the result. Any exception is
 * logged and rethrown as JobExecutionException.
 */
package net.dravevan.business.importer;

import lombok.Setter;
import net.dravevan.business.database.repository.NetxmsConfigRepository;
import net.dravevan.business.importer.impl.NetxmsImporter;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetxmsConfig;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Setter
public class NetxmsImporterJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(NetxmsImporterJob.class);

    /**
     * Both fields are filled through Lombok setters and must be set before executeJob runs.
     */
    private ImportHandler importHandler;
    private NetxmsConfigRepository netxmsConfigRepo;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        try {
            Group group = getGroup();

            log.info("Looking for netxms config");

            // Read fresh on every run, so edits to the stored config apply to the next run.
            NetxmsConfig config = netxmsConfigRepo.findByGroup(group);

            if (config == null) {
                log.warn("Netxms config not found!!!");
                return;
            }

            if (config.getSchedule() == null) {
                log.warn("Netxms config has no schedule!!!");
                return;
            }

            ImportResult result = importHandler.importDevices(new NetxmsImporter(config), group, null);

            log.info("Netxms {}", result);
        } catch (Exception ex) {
            log.warn("Job failed. Reason = {}", ex.getMessage());
            throw new JobExecutionException(ex);
        }
    }

    @Override
    public String toString() {
        return UserJobType.IMPORT_NETXMS.toString();
    }

}
