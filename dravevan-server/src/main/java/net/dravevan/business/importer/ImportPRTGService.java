/*
 * Per-group service that schedules device imports from a PRTGConfig. doInit reads the group's
 * config from the PRTG config repository, and setConfig may swap it only while the service is not
 * running. doStart schedules an IMPORT_PRTG job on the config's schedule with a data map of
 * collaborators, and doStop unschedules it with the same type and schedule. A null config or a
 * null schedule makes doStart return false without scheduling anything.
 */
package net.dravevan.business.importer;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.PRTGConfigRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.PRTGConfig;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ImportPRTGService extends AbstractImportService<PRTGConfig> {

    private static final Logger log = LoggerFactory.getLogger(ImportPRTGService.class);

    public static final String SERVICE_NAME = "PRTG auto import";

    private final Scheduler scheduler;

    private final PRTGConfigRepository prtgConfigRepo;
    private final ImportHandler importHandler;
    private final GroupRepository groupRepo;

    /**
     * Assigned by doInit or setConfig and used by doStart and doStop; a null value keeps the
     * service from starting.
     */
    private PRTGConfig config;

    ImportPRTGService(ApplicationContext appContext, Scheduler scheduler,
                      PRTGConfigRepository prtgConfigRepo,
                      GroupRepository groupRepo,
                      ImportHandler importHandler) {
        super(appContext);

        this.scheduler = scheduler;
        this.prtgConfigRepo =  prtgConfigRepo;
        this.groupRepo = groupRepo;
        this.importHandler = importHandler;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            // A group without a config still initializes; doStart later refuses to run it.
            config = prtgConfigRepo.findByGroup(getGroup());
            if (config == null) {
                log.debug("[init] Service '{}' initialized. PRTGConfig of group '{}' is null", getName(), getGroup().getId());
            } else {
                log.debug("[init] Service '{}' initialized. Retrieved PRTGConfig from DB, config = '{}', group = '{}'", getName(), config.getId(), getGroup().getId());
            }
        } catch (Exception ex) {log.trace("Failed to init service. Reason = '{}'"
            , ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        if (config == null) {
            log.debug("[start] Service '{}' won't be started. PRTGConfig of group '{}' is null", getName(), getGroup().getId());
            return false;
        }
        if (config.getSchedule() == null) {
            log.debug("[start] Service '{}' won't be started. PRTGConfig's schedule of group '{}' is null", getName(), getGroup().getId());
            return false;
        }
        // doStop removes the job using this same job type and schedule.
        scheduler.scheduleJob(UserJobType.IMPORT_PRTG, this.config.getSchedule(), getDataMap());
        log.debug("[start] '{}' service started. Group = '{}'", getName(), getGroup().getId());
        return true;
    }

    @Override
    protected void doStop() {
        // Relies on the config being unchanged since doStart, which setConfig guarantees by
        // refusing changes while running.
        scheduler.unscheduleJob(UserJobType.IMPORT_PRTG, this.config.getSchedule());
        log.debug("[stop] '{}' service stopped. Group = '{}'", getName(), getGroup().getId());
    }

    @Override
    public void setConfig(PRTGConfig config) {
        // Refused while running so that the schedule doStop unschedules stays the one doStart
        // used.
        if (isRunning()) {
            log.warn("[setConfig] Cannot change PRTGConfig while service is running!");
            return;
        }
        this.config = config;
        log.debug("[setConfig] Config changed");
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * Creates a new map for each start; its keys name the collaborators given to the scheduled job
     * and must match what the job reads.
     */
    private Map<String, Object> getDataMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("importHandler", importHandler);
        map.put("prtgConfigRepo", prtgConfigRepo);
        map.put("groupRepo", groupRepo);
        map.put("group", getGroup());
        return map;
    }


    @Override
    public PRTGConfig getConfig() {
        return config;
    }
}
