/*
 * Schedules a DELETE_BACKUP job for one group through the init, start and stop hooks overridden
 * from AbstractGroupService. doInit reloads the group by its id, then loads the group's default
 * schedule and the backups retention setting, and fails with ServiceInitException if either is
 * missing. doStart registers the job only when both are present and retention is enabled, handing
 * it the repositories and the group through a data map. doStop unschedules the same job type for
 * the current schedule. The setters can replace schedule and retention after init, and the next
 * doStart or doStop uses the replacements.
 */
package net.dravevan.service;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DeleteBackupService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(DeleteBackupService.class);

    public static final String SERVICE_NAME = "Auto delete backups";

    private final Scheduler scheduler;
    private final GroupRepository groupRepo;
    private final ScheduleRepository scheduleRepo;
    private final BackupRepository backupRepo;
    private final DeviceRepository deviceRepo;
    private final BackupsRetentionRepository backupsRetentionRepo;
    private Schedule schedule;
    private BackupsRetention retention;

    public DeleteBackupService(ApplicationContext appContext, Scheduler scheduler, GroupRepository groupRepo, ScheduleRepository scheduleRepo, BackupRepository backupRepo, DeviceRepository deviceRepo, BackupsRetentionRepository backupsRetentionRepo) {
        super(appContext);
        this.scheduler = scheduler;
        this.groupRepo = groupRepo;
        this.scheduleRepo = scheduleRepo;
        this.backupRepo = backupRepo;
        this.deviceRepo = deviceRepo;
        this.backupsRetentionRepo = backupsRetentionRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            // Replaces the held group with the one loaded by its id. getGroup() must therefore
            // already hold a group with an id, and the schedule lookup and job data map use this
            // reloaded group.
            Group group = groupRepo.findOne(getGroup().getId());
            setGroup(group);
            schedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(getGroup());
            retention = backupsRetentionRepo.getRetention();
            // A missing retention setting also fails init here with DB_DATA_MALFORMED, not only a
            // missing default schedule.
            if (schedule == null || retention == null) {
                log.warn("[init] Cannot init the service. Default schedule not found");
                throw new ServiceInitException("Cannot init service, default schedule not found", ErrorCode.DB_DATA_MALFORMED);
            }
            log.debug("[init] Service initialized. Schedule = '{}', retention = '{}'", schedule, retention);
        } catch (Exception ex) {
            // Rethrows its own ServiceInitException unchanged so it is not wrapped twice. Any
            // other exception, such as a repository error, is wrapped with its message and cause.
            if (ex instanceof ServiceInitException) { throw ex; }
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        // A disabled retention leaves the service unstarted. The method returns false instead of
        // throwing, and nothing is scheduled.
        if (schedule != null && retention != null && retention.isEnabled()) {
            scheduler.scheduleJob(UserJobType.DELETE_BACKUP, schedule, this.getDataMap());
            log.debug("[start] Service started");
            return true;
        } else {
            log.debug("[start] Service can't be started. Schedule = '{}'. Retention = '{}'", schedule, retention);
            return false;
        }
    }

    @Override
    protected void doStop() {
        // Passes the current schedule field, so a schedule set through setSchedule after start is
        // the one used here.
        scheduler.unscheduleJob(UserJobType.DELETE_BACKUP, schedule);
        log.debug("[stop] Service stopped");
    }

    /**
     * Builds a new map on each start, holding the repositories and the group under fixed string
     * keys. The map is given to the scheduler together with the job.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("backupRepo", backupRepo);
        map.put("groupRepo", groupRepo);
        map.put("deviceRepo", deviceRepo);
        map.put("backupsRetentionRepo", backupsRetentionRepo);
        map.put("group", getGroup());
        return map;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setRetention(BackupsRetention retention) {
        this.retention = retention;
    }
}
