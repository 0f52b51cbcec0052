/*
 * Group service that, while started, keeps an internal properties-observing job scheduled.
 * Starting schedules the job of type PROPERTIES_OBSERVING with the configured period and a data
 * map that carries the group, the group repository and the file system properties. Stopping
 * unschedules the same job type.
 */
package net.dravevan.business.file;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.system.service.AbstractGroupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class PropertiesObserverService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(PropertiesObserverService.class);

    public static final String SERVICE_NAME = "Properties file observer";

    private final Scheduler scheduler;
    private final FileSystemProperties fileSystemProperties;

    private final GroupRepository groupRepo;

    /**
     * Read only when doStart schedules the job, so a later change does not alter a running
     * schedule. The configuration overrides this default.
     */
    private int periodicity = 3;

    PropertiesObserverService(final ApplicationContext appContext,
                              final Scheduler scheduler,
                              final FileSystemProperties fileSystemProperties,
                              final GroupRepository groupRepo) {

        super(appContext);

        this.scheduler = scheduler;
        this.fileSystemProperties = fileSystemProperties;
        this.groupRepo = groupRepo;
    }

    @Override
    public String getName() {

        return SERVICE_NAME;
    }

    @Override
    protected void doInit() {

        log.debug("[init] Service '{}' initialized", getName());
    }

    @Override
    protected boolean doStart() {

        // A fresh data map is built on each start, so the group it carries is the one current at
        // start time.
        scheduler.scheduleInternalJob(InternalJobType.PROPERTIES_OBSERVING, periodicity, getDataMap());

        log.debug("[start] '{}' service started", getName());
        return true;
    }

    @Override
    protected void doStop() {

        scheduler.unScheduleInternalJob(InternalJobType.PROPERTIES_OBSERVING);

        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * @param periodicity frequency of checking if properties file has changed
     */
    void setPeriodicity(int periodicity) {

        this.periodicity = periodicity;
    }

    private Map<String, Object> getDataMap() {

        final Map<String, Object> map = new HashMap<>();
        // Keys are plain strings, and the job finds each object under that name, so renaming a key
        // here changes where the job must look for that object.
        map.put("group", this.getGroup());
        map.put("groupRepo", this.groupRepo);
        map.put("fileSystemProperties", this.fileSystemProperties);
        return map;
    }
}
