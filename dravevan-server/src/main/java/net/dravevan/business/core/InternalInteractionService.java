/*
 * Lifecycle service that keeps one scheduled CONFIG_PUSH job for each distinct Schedule used by
 * interaction configs. Initialization collects the schedules of all configs that have one; start
 * schedules a job for each, with a data map carrying the repositories, core client and group that
 * InteractionJob reads back; stop unschedules them all. addSchedule and removeSchedule keep the
 * set current and call the scheduler only while the service is running, so changes made while it
 * is stopped take effect at the next start.
 */
package net.dravevan.business.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.database.repository.InteractionConfigRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.Schedule;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class InternalInteractionService extends AbstractGroupService {
    private static final Logger log = LoggerFactory.getLogger(InternalInteractionService.class);

    public static final String SERVICE_NAME = "Config push";

    private final CoreClient coreClient;
    private final Scheduler scheduler;
    private final InteractionConfigRepository interactionConfigRepo;
    private final ScheduleRepository scheduleRepo;

    /**
     * A set, so configs that share one schedule produce a single job; duplicates are detected
     * through Schedule's equals and hashCode.
     */
    private Set<Schedule> schedules = new HashSet<>();

    public InternalInteractionService(ApplicationContext appContext, CoreClient coreClient, Scheduler scheduler, InteractionConfigRepository interactionConfigRepo, ScheduleRepository scheduleRepo) {
        super(appContext);
        this.coreClient = coreClient;
        this.scheduler = scheduler;
        this.interactionConfigRepo = interactionConfigRepo;
        this.scheduleRepo = scheduleRepo;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            log.debug("[init] Initializing '{}' service. Group ID = {}", this.getName(), this.getGroup().getId());

            // Schedules seen only here are collected once; configs scheduled later must reach this
            // service through addSchedule.
            Collection<InteractionConfig> scheduledConfigs = interactionConfigRepo.findAllByScheduleIsNotNull();
            scheduledConfigs.forEach(config -> schedules.add(config.getSchedule()));

            log.debug("[init] Service '{}' initialized. Found {} schedules with config count {}.  Group ID = {}",
                    this.getName(), schedules.size(), scheduledConfigs.size(), this.getGroup().getId());


        } catch (Exception ex) {
            // Any exception while loading configs becomes a ServiceInitException that keeps the
            // original as its cause.
            log.info("Failed to init service. Reason = {}", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        for (Schedule schedule : schedules) {
            scheduler.scheduleJob(UserJobType.CONFIG_PUSH, schedule, getDataMap());
        }
        log.debug("[start] '{}' service started", this.getName());
        return true;
    }

    @Override
    protected void doStop() {
        for (Schedule schedule : schedules) {
            scheduler.unscheduleJob(UserJobType.CONFIG_PUSH, schedule);
        }
        log.debug("[stop] '{}' service stopped", this.getName());
    }

    /**
     * Built fresh for each scheduled job; its keys must match the ones InteractionJob reads from
     * the merged data map.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("interactionConfigRepo", interactionConfigRepo);
        map.put("core", coreClient);
        map.put("scheduleRepo", scheduleRepo);
        map.put("group", getGroup());
        return map;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    public void removeSchedule(Schedule schedule) {
        // Returns early when the schedule was not in the set, so repeated removal never
        // unschedules twice.
        if (!schedules.remove(schedule)) {
            return;
        }
        log.debug("[removeSchedule] Schedule removed. {}. Current schedules = {}", schedule, Arrays.toString(schedules.toArray()));
        if (this.isRunning()) {
            scheduler.unscheduleJob(UserJobType.CONFIG_PUSH, schedule);
        }
    }

    public void addSchedule(Schedule schedule) {
        // A schedule already in the set is ignored, so this method never registers a second job
        // for it.
        if (!schedules.add(schedule)) {
            return;
        }
        log.debug("[addSchedule] Schedule added. {}. Current schedules = {}", schedule, Arrays.toString(schedules.toArray()));
        if (this.isRunning()) {
            scheduler.scheduleJob(UserJobType.CONFIG_PUSH, schedule, getDataMap());
        }
    }
}
