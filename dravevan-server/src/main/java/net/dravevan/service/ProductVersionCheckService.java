/*
 * A system service that registers the version check as an internal scheduler job when started and
 * removes it when stopped. The job gets the Dravevan instance through a data map and runs at the
 * period given to the constructor. Init only logs.
 */
package net.dravevan.service;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.AbstractSystemService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Schedules the periodic check for a newer product version while started.
 */
public class ProductVersionCheckService extends AbstractSystemService {

    private static final Logger log = LoggerFactory.getLogger(ProductVersionCheckService.class);

    public static final String SERVICE_NAME = "Product version check";

    private final Scheduler scheduler;
    private final Dravevan dravevan;
    /**
     * In seconds.
     */
    private final int periodicity;

    public ProductVersionCheckService(ApplicationContext appContext, Scheduler scheduler, Dravevan dravevan,
                                      int periodicity) {
        super(appContext);
        this.scheduler = scheduler;
        this.dravevan = dravevan;
        this.periodicity = periodicity;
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
        // The job looks the Dravevan instance up under the key "dravevan".
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("dravevan", dravevan);
        // With periodicity 3600 the job is scheduled to run once an hour.
        scheduler.scheduleInternalJob(InternalJobType.LICENSING_VERSION_CHECK, periodicity, dataMap);

        log.debug("[start] '{}' service started.", getName());
        return true;
    }

    @Override
    protected void doStop() {
        // Removes the job by its type, so stopping needs nothing kept from doStart.
        scheduler.unScheduleInternalJob(InternalJobType.LICENSING_VERSION_CHECK);

        log.debug("[stop] '{}' service stopped", getName());
    }
}
