/*
 * Schedules a DELETE_HISTORY_JOB job for one group through the init, start and stop hooks
 * overridden from AbstractGroupService. doInit loads the group's default schedule and the history
 * jobs retention setting, and fails with ServiceInitException if either is missing. Unlike the
 * backup service, it uses getGroup() as already set and does not reload it from the database.
 * doStart schedules the job only when both values are present and retention is enabled, handing it
 * the device, import, config push and network scan history repositories plus the group in a data
 * map. doStop unschedules that job type for the current schedule.
 */
package net.dravevan.service;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.Schedule;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DeleteHistoryJobService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(DeleteHistoryJobService.class);

    public static final String SERVICE_NAME = "Auto delete history job(s)";

    private final Scheduler scheduler;
    private final ScheduleRepository scheduleRepo;
    private final GroupRepository groupRepo;
    private final DeviceHistoryJobRepository deviceHistoryJobRepo;
    private final ImportHistoryJobRepository importHistoryJobRepo;
    private final ConfigPushHistoryRepository pushHistoryRepo;
    private final NetworkScanHistoryRepository scanHistoryRepo;
    private final HistoryJobsRetentionRepository historyJobsRetentionRepo;
    private Schedule schedule;
    private HistoryJobsRetention retention;

    public DeleteHistoryJobService(ApplicationContext appContext, Scheduler scheduler, ScheduleRepository scheduleRepo, GroupRepository groupRepo,
                                   DeviceHistoryJobRepository deviceHistoryJobRepo, ImportHistoryJobRepository importHistoryJobRepo,
                                   ConfigPushHistoryRepository pushHistoryRepo, NetworkScanHistoryRepository scanHistoryRepo, HistoryJobsRetentionRepository historyJobsRetentionRepo) {
        super(appContext);
        this.scheduler = scheduler;
        this.scheduleRepo = scheduleRepo;
        this.groupRepo = groupRepo;
        this.deviceHistoryJobRepo = deviceHistoryJobRepo;
        this.importHistoryJobRepo = importHistoryJobRepo;
        this.pushHistoryRepo = pushHistoryRepo;
        this.scanHistoryRepo = scanHistoryRepo;
        this.historyJobsRetentionRepo = historyJobsRetentionRepo;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            // Uses the group exactly as previously set on the service. Its id and state are not
            // refreshed from the database before the schedule lookup.
            schedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(getGroup());
            retention = historyJobsRetentionRepo.getRetention();
            // Either a missing default schedule or a missing retention setting fails init. Both
            // cases raise DB_DATA_MALFORMED with the same exception message.
            if (schedule == null || retention == null) {
                log.warn("[init] Cannot init the service. Default schedule or retention not found");
                throw new ServiceInitException("Cannot init service, default schedule not found", ErrorCode.DB_DATA_MALFORMED);
            }
            log.debug("[init] Service initialized. Schedule = '{}', retention = '{}'", schedule, retention);
        } catch (Exception ex) {
            // Passes its own ServiceInitException through untouched. Any other failure, such as a
            // repository exception, is wrapped with its message and cause so that callers see a
            // single exception type.
            if (ex instanceof ServiceInitException) { throw ex; }
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        // Returns false without scheduling when retention is disabled or either value is null.
        // This can happen after setSchedule(null) or setRetention(null) replaced the loaded
        // values.
        if (schedule != null && retention != null && retention.isEnabled()) {
            scheduler.scheduleJob(UserJobType.DELETE_HISTORY_JOB, schedule, this.getDataMap());
            log.debug("[start] Service started");
            return true;
        } else {
            log.debug("[start] Service can't be started. Schedule = '{}'. Retention = '{}'", schedule, retention);
            return false;
        }
    }

    @Override
    protected void doStop() {
        // Unschedules using the schedule field as it stands now. If setSchedule changed it after
        // start, this call targets the new schedule, not the one the job was registered with.
        scheduler.unscheduleJob(UserJobType.DELETE_HISTORY_JOB, schedule);
        log.debug("[stop] Service stopped");
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * Creates a new map on every start. Along with the group, it bundles all four history
     * repositories, the group repository and the retention repository under fixed string keys,
     * which the scheduler receives with the job.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("groupRepo", groupRepo);
        map.put("pushHistoryRepo", pushHistoryRepo);
        map.put("scanHistoryRepo", scanHistoryRepo);
        map.put("deviceHistoryJobRepo", deviceHistoryJobRepo);
        map.put("importHistoryJobRepo", importHistoryJobRepo);
        map.put("historyJobsRetentionRepo", historyJobsRetentionRepo);
        map.put("group", getGroup());
        return map;
    }

    /**
     * Replaces the schedule without rescheduling. The change takes effect only on the next doStart
     * or doStop call.
     */
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setRetention(HistoryJobsRetention retention) {
        this.retention = retention;
    }
}
