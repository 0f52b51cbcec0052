/*
 * Wires one group's recurring Zabbix import into the scheduler. doInit loads the config belonging
 * to this service's group, and setConfig may replace it only while the service is stopped. doStart
 * registers an IMPORT_ZABBIX job on the config's schedule with a data map of collaborators, and
 * doStop removes that job by the same schedule. The scheduled job looks the group's config up
 * again on every run, so the config held here governs timing rather than content.
 */
package net.dravevan.business.importer;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.ZabbixConfigRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.ZabbixConfig;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ImportZabbixService extends AbstractImportService<ZabbixConfig> {

    private static final Logger log = LoggerFactory.getLogger(ImportZabbixService.class);

    public static final String SERVICE_NAME = "Zabbix auto import";

    private final Scheduler scheduler;
    private final ZabbixConfigRepository zabbixImporterConfigRepo;
    private final GroupRepository groupRepo;
    private final ImportHandler importHandler;

    /**
     * Null until doInit finds this group's config or setConfig supplies one; doStart declines to
     * schedule while it is null.
     */
    private ZabbixConfig config;

    public ImportZabbixService(ApplicationContext appContext,
                                  Scheduler scheduler,
                                  ZabbixConfigRepository zabbixImporterConfigRepo,
                                  GroupRepository groupRepo,
                                  ImportHandler importHandler) {
        super(appContext);

        this.scheduler = scheduler;
        this.zabbixImporterConfigRepo = zabbixImporterConfigRepo;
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
            // Keyed by group, so the group must already be set when doInit runs; any failure here,
            // including in the log calls that read the group id, is wrapped in
            // ServiceInitException.
            config = zabbixImporterConfigRepo.findByGroup(getGroup());

            if (config == null) {
                log.debug("[init] Service '{}' initialized. ZabbixConfig of group '{}' is null", getName(), getGroup().getId());
            } else {
                log.debug("[init] Service '{}' initialized. Retrieved ZabbixConfig from DB, config = {}, group = {}",
                        getName(), config.getId(), getGroup().getId());
            }
        } catch (Exception ex) {
            log.trace("Failed to init service. Reason = {}", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    public void setConfig(ZabbixConfig config) {
        // doStop unschedules with config.getSchedule(), so replacing the config while running
        // would make it remove a different schedule from the one registered.
        if (this.isRunning()) {
            log.warn("[setConfig] Cannot change ZabbixConfig while service is running!");
            return;
        }
        this.config = config;
        log.debug("[setConfig] Config changed");
    }

    @Override
    public ZabbixConfig getConfig() {
        return config;
    }

    @Override
    protected boolean doStart() {
        if (config == null) {
            log.debug("[start] Service '{}' won't be started. ZabbixConfig of group '{}' is null", getName(), getGroup().getId());
            return false;
        }
        if (config.getSchedule() == null) {
            log.debug("[start] Service '{}' won't be started. ZabbixConfig's schedule of group '{}' is null", getName(), getGroup().getId());
            return false;
        }
        // The map keys importHandler and zabbixConfigRepo match the setter-backed fields of
        // ZabbixImportJob, and a fresh map is built on each start.
        scheduler.scheduleJob(UserJobType.IMPORT_ZABBIX, config.getSchedule(), getDataMap());
        log.debug("[start] '{}' service started. Group = {}", getName(), getGroup().getId());
        return true;
    }

    @Override
    protected void doStop() {
        // Relies on config still holding the schedule given to scheduleJob, which setConfig
        // protects by refusing changes while running.
        scheduler.unscheduleJob(UserJobType.IMPORT_ZABBIX, config.getSchedule());
        log.debug("[stop] '{}' service stopped. Group = {}", getName(), getGroup().getId());
    }

    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("importHandler", importHandler);
        map.put("zabbixConfigRepo", zabbixImporterConfigRepo);
        map.put("groupRepo", groupRepo);
        map.put("group", this.getGroup());

        return map;
    }

}
