/*
 * Quartz job that runs one Zabbix device import for its group. Each run reloads the group's
 * config, returns early when the config or its schedule is missing, and otherwise imports through
 * a ZabbixImporter and logs the result. Exceptions are logged and rethrown as
 * JobExecutionException.
 */
package net.dravevan.business.importer;

import lombok.Setter;
import net.dravevan.business.database.repository.ZabbixConfigRepository;
import net.dravevan.business.importer.impl.ZabbixImporter;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.Group;
import net.dravevan.schema.ZabbixConfig;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Setter
public class ZabbixImportJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(ZabbixImportJob.class);

    private ImportHandler importHandler;
    /**
     * Named to match the zabbixConfigRepo key that ImportZabbixService puts in the job data map.
     */
    private ZabbixConfigRepository zabbixConfigRepo;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        try {
            Group group = getGroup();

            log.info("Looking for zabbix config");

            // Looked up by the job's group, the same key ImportZabbixService used when it loaded
            // the config at init.
            ZabbixConfig config = zabbixConfigRepo.findByGroup(group);

            if (config == null) {
                log.warn("Zabbix config not found!!!");
                return;
            }

            if (config.getSchedule() == null) {
                log.warn("Zabbix config has no schedule!!!");
                return;
            }

            ImportResult result = importHandler.importDevices(new ZabbixImporter(config), group, null);

            log.info("Zabbix {}", result);
        } catch (Exception ex) {
            log.warn("Job failed. Reason = {}", ex.getMessage());
            throw new JobExecutionException(ex);
        }
    }

    @Override
    public String toString() {
        return UserJobType.IMPORT_ZABBIX.toString();
    }

}
