/*
 * Wires one group's recurring Powercode import into the scheduler. doInit loads a config from the
 * repository, and setConfig may replace it only while the service is stopped. doStart registers an
 * IMPORT_POWERCODE job on the config's schedule and hands it a data map of collaborators, and
 * doStop removes that job by the same schedule. The scheduled job reads its config from the
 * repository again on each run, so the config held here decides when the job fires rather than
 * what it imports.
 */
package net.dravevan.business.importer;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.PowercodeConfigRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.PowercodeConfig;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ImportPowercodeService extends AbstractImportService<PowercodeConfig> {

    private static final Logger log = LoggerFactory.getLogger(ImportPowercodeService.class);

    public static final String SERVICE_NAME = "Powercode auto import";

    private final Scheduler scheduler;
    private final PowercodeConfigRepository powerCodeConfigRepo;
    private final GroupRepository groupRepo;
    private final ImportHandler importHandler;

    /**
     * Null until doInit finds a row or setConfig supplies one; doStart declines to schedule while
     * it is null.
     */
    private PowercodeConfig config;

    public ImportPowercodeService(ApplicationContext appContext,
                                  Scheduler scheduler,
                                  PowercodeConfigRepository powerCodeConfigRepo,
                                  GroupRepository groupRepo,
                                  ImportHandler importHandler) {
        super(appContext);

        this.scheduler = scheduler;
        this.powerCodeConfigRepo = powerCodeConfigRepo;
        this.groupRepo = groupRepo;
        this.importHandler = importHandler;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            // Takes the oldest Powercode config by creation time; the group plays no part in this
            // lookup, so every instance of this service loads the same row.
            config = powerCodeConfigRepo.findFirstByOrderByCreateTimeAsc();

            if (config == null) {
                log.debug("[init] Service '{}' initialized. Powercode config is null", getName());
            } else {
                log.debug("[init] Service '{}' initialized. Retrieved Powercode config from DB, config = {}", getName(), config.getId());
            }
        } catch (Exception ex) {
            log.trace("Failed to init service. Reason = {}", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    public void setConfig(PowercodeConfig config) {
        // doStop unschedules with config.getSchedule(), so swapping the config while running would
        // make it look up a different schedule from the one that was registered.
        if (this.isRunning()) {
            log.warn("[setConfig] Cannot change Powercode config while service is running!");
            return;
        }
        this.config = config;
        log.debug("[setConfig] Config changed");
    }

    @Override
    protected boolean doStart() {
        if (config == null) {
            log.debug("[start] Service '{}' won't be started. Powercode config is null", getName());
            return false;
        }
        if (config.getSchedule() == null) {
            log.debug("[start] Service '{}' won't be started. PowercodeConfig's schedule is null", getName());
            return false;
        }
        // The map keys importHandler and powerCodeConfigRepo match the setter-backed fields of
        // PowercodeImportJob, and a fresh map is built on each start.
        scheduler.scheduleJob(UserJobType.IMPORT_POWERCODE, config.getSchedule(), getDataMap());
        log.debug("[start] '{}' service started. Group = {}", getName(), getGroup().getId());
        return true;
    }

    @Override
    protected void doStop() {
        // Assumes config still holds the schedule passed to scheduleJob in doStart, which
        // setConfig protects by refusing changes while running.
        scheduler.unscheduleJob(UserJobType.IMPORT_POWERCODE, config.getSchedule());
        log.debug("[stop] '{}' service stopped. Group = {}", getName(), getGroup().getId());
    }

    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("importHandler", importHandler);
        map.put("powerCodeConfigRepo", powerCodeConfigRepo);
        map.put("group", this.getGroup());
        map.put("groupRepo", groupRepo);

        return map;
    }

    @Override
    public PowercodeConfig getConfig() {
        return config;
    }

}
