/*
 * Per-group service that runs scheduled device imports from a NetxmsConfig. doInit loads the
 * group's config from its repository, and setConfig can replace it only while the service is
 * stopped. doStart registers an IMPORT_NETXMS job on the config's schedule, and doStop unregisters
 * it with the same type and schedule. The scheduled job gets the import handler, repositories and
 * group through a data map rather than through this object. Start is declined, returning false,
 * when there is no config or no schedule.
 */
package net.dravevan.business.importer;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.NetxmsConfigRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.NetxmsConfig;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ImportNetxmsService extends AbstractImportService<NetxmsConfig> {

    private static final Logger log = LoggerFactory.getLogger(ImportNetxmsService.class);

    public static final String SERVICE_NAME = "Netxms auto import";

    private final Scheduler scheduler;

    private final NetxmsConfigRepository netxmsImporterConfigRepo;
    private final GroupRepository groupRepo;
    private final ImportHandler importHandler;

    /**
     * Set by doInit or setConfig and read by doStart and doStop; null means the service declines
     * to start.
     */
    private NetxmsConfig config;

    public ImportNetxmsService(ApplicationContext appContext, Scheduler scheduler, NetxmsConfigRepository netxmsRepo,
                               GroupRepository groupRepo, ImportHandler importHandler) {
        super(appContext);
        this.scheduler = scheduler;
        this.netxmsImporterConfigRepo = netxmsRepo;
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
            // A missing config is not an error: initialization succeeds and the service simply
            // won't start.
            config = netxmsImporterConfigRepo.findByGroup(getGroup());
            if (config == null) {
                log.debug("[init] Service '{}' initialized. NetxmsConfig of group '{}' is null", getName(), getGroup().getId());
            } else {
                log.debug("[init] Service '{}' initialized. Retrieved NetxmsConfig from DB, config  = {}, group = {}", getName(), config.getId(), getGroup().getId());
            }
        } catch (Exception ex) {
            log.trace("Failed to start service. Reason = {}", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    public void setConfig(NetxmsConfig config) {
        // Blocked while running because doStop unschedules using the current config's schedule,
        // which has to be the one doStart scheduled.
        if (isRunning()) {
            log.warn("[setConfig] Cannot change NetxmsConfig while service is running!");
            return;
        }

        this.config = config;
        log.debug("[init] Config changed");
    }

    @Override
    protected boolean doStart() {
        if (config == null) {
            log.debug("[start] Service '{}' won't be started. NetxmsConfig of group '{}' is null", getName(), getGroup().getId());
            return false;
        }
        if (config.getSchedule() == null) {
            log.debug("[start] Service '{}' won't be started. NetxmsConfig's schedule of group '{}' is null", getName(), getGroup().getId());
            return false;
        }
        // doStop passes this same job type and schedule to remove the job.
        scheduler.scheduleJob(UserJobType.IMPORT_NETXMS, config.getSchedule(), getDataMap());
        log.debug("[start] '{}' service started. Group = {}", getName(), getGroup().getId());
        return true;
    }

    @Override
    protected void doStop() {
        scheduler.unscheduleJob(UserJobType.IMPORT_NETXMS, config.getSchedule());
        log.debug("[stop] '{}' service stopped. Group = {}", getName(), getGroup().getId());
    }

    /**
     * Builds a new map on each start; the keys name the values handed to the scheduled job, so
     * they must stay in step with whatever reads them.
     */
    private Map<String, Object> getDataMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("importHandler", importHandler);
        map.put("netxmsConfigRepo", netxmsImporterConfigRepo);
        map.put("groupRepo", groupRepo);
        map.put("group", getGroup());
        return map;
    }

    @Override
    public NetxmsConfig getConfig() {
        return config;
    }
}
