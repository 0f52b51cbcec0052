/*
 * Keeps the network-scan schedules of one service group in memory and mirrors them into the
 * scheduler as NETWORK_SCAN jobs while the service runs. doInit loads the schedule of every config
 * that has one; doStart registers one job per schedule and doStop removes them all. addSchedule
 * and removeSchedule change the set at any time but only touch the scheduler while the service is
 * running, so a later doStart or doStop stays in step. Manual scan, stop and state requests reach
 * the core client only while running; otherwise they log a warning and do nothing, return false or
 * return null.
 */
package net.dravevan.business.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.database.repository.NetworkScanConfigRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.Schedule;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

public class InternalNetworkScanService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(InternalNetworkScanService.class);

    public static final String SERVICE_NAME = "Network scan";

    private final CoreClient coreClient;
    private final Scheduler scheduler;
    private final NetworkScanConfigRepository networkScanConfigRepo;
    private final ScheduleRepository scheduleRepo;

    /**
     * Schedules that have, or will get on start, a NETWORK_SCAN job; duplicates are judged by
     * Schedule's equals and hashCode, and doStart and doStop walk exactly this set.
     */
    private Set<Schedule> schedules = new HashSet<>();

    InternalNetworkScanService(
            final ApplicationContext appContext, final CoreClient coreClient, final Scheduler scheduler,
            final NetworkScanConfigRepository networkScanConfigRepo,
            final ScheduleRepository scheduleRepo
    ) {
        super(appContext);
        this.coreClient = coreClient;
        this.scheduler = scheduler;
        this.networkScanConfigRepo = networkScanConfigRepo;
        this.scheduleRepo = scheduleRepo;
    }

    @Transactional
    @Override
    protected void doInit() throws ServiceInitException {
        try {
            log.debug("[init] Initializing '{}' service. Group ID = {}", this.getName(), this.getGroup().getId());

            // Several configs may share one schedule, so the set can end up smaller than the
            // config count: three configs on two schedules log 2 schedules and config count 3.
            Collection<NetworkScanConfig> scheduledConfigs = this.networkScanConfigRepo.findAllByScheduleIsNotNull();
            scheduledConfigs.forEach(config -> this.schedules.add(config.getSchedule()));

            log.debug(
                    "[init] Service '{}' initialized. Found {} schedules with config count {}.  Group ID = {}",
                    this.getName(), this.schedules.size(), scheduledConfigs.size(), this.getGroup().getId()
            );
        } catch (Exception ex) {
            // Any failure, including a repository error, is rethrown as ServiceInitException
            // keeping the original message and cause.
            log.info("Failed to init service. Reason = {}", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        // One job per schedule rather than per config; the job looks up the schedule's configs
        // itself each time it fires.
        for (final Schedule schedule : this.schedules) {
            this.scheduler.scheduleJob(
                    UserJobType.NETWORK_SCAN,
                    schedule,
                    this.getDataMap()
            );
        }

        log.debug("[start] '{}' service started", this.getName());
        return true;
    }

    @Override
    protected void doStop() {
        for (final Schedule schedule : this.schedules) {
            this.scheduler.unscheduleJob(
                    UserJobType.NETWORK_SCAN,
                    schedule
            );
        }

        log.debug("[stop] '{}' service stopped", this.getName());
    }

    /**
     * Builds a fresh map on each call; the keys "networkScanConfigRepo", "core" and "scheduleRepo"
     * must match the names NetworkScanJob reads from its merged job data map.
     */
    private Map<String, Object> getDataMap() {
        final Map<String, Object> map = new HashMap<>();
        map.put("networkScanConfigRepo", this.networkScanConfigRepo);
        map.put("core", this.coreClient);
        map.put("scheduleRepo", this.scheduleRepo);
        map.put("group", this.getGroup());

        return map;
    }

    public void addSchedule(final Schedule schedule) {
        // an already known schedule is not scheduled again
        if (!this.schedules.add(schedule)) {
            return;
        }

        log.debug("[addSchedule] Schedule added. {}. Current schedules = {}", schedule, Arrays.toString(this.schedules.toArray()));

        // While stopped the schedule is only recorded here, and doStart schedules it later with
        // the rest.
        if (this.isRunning()) {
            this.scheduler.scheduleJob(UserJobType.NETWORK_SCAN, schedule, this.getDataMap());
        }
    }

    public void removeSchedule(final Schedule schedule) {
        // An unknown schedule is ignored, so nothing is unscheduled for it.
        if (!this.schedules.remove(schedule)) {
            return;
        }

        log.debug("[removeSchedule] Schedule removed. {}. Current schedules = {}", schedule, Arrays.toString(this.schedules.toArray()));

        // While stopped the job was already removed by doStop, so only the set changes.
        if (this.isRunning()) {
            this.scheduler.unscheduleJob(UserJobType.NETWORK_SCAN, schedule);
        }
    }

    /**
     * A ConnectorDisabledException from the core client passes straight to the caller.
     */
    public void runScan(final NetworkScanConfig config) throws ConnectorDisabledException {
        if (this.isRunning()) {
            this.coreClient.runNetworkScan(config);
        } else {
            log.warn("[runScan] Cannot run network scan, '{}' service is stopped", this.getName());
        }
    }

    public boolean stopScan(final NetworkScanConfig config) {
        if (this.isRunning()) {
            return this.coreClient.stopNetworkScan(config);
        }

        log.warn("[stopScan] Cannot stop network scan, '{}' service is stopped", this.getName());
        return false;
    }

    /**
     * Callers must handle null, which is returned whenever the service is stopped.
     */
    public NetworkScanState getScanState(final NetworkScanConfig config) {
        if (this.isRunning()) {
            return this.coreClient.getNetworkScanState(config);
        }

        log.warn("[getScanState] Cannot return network scan state, '{}' service is stopped", this.getName());
        return null;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }
}
