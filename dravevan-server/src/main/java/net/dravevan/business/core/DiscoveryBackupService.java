package net.dravevan.business.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.schema.Device;
import net.dravevan.schema.Schedule;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * This is a per-group service. It keeps the schedules that have managed devices and runs one
 * DISC_BACKUP job per schedule while it is running.
 */
public class DiscoveryBackupService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryBackupService.class);

    public static final String SERVICE_NAME = "Discovery & Backup";

    private final CoreClient coreClient;
    private final Scheduler scheduler;
    private final DeviceRepository deviceRepo;
    private final ScheduleRepository scheduleRepo;

    /**
     * Set membership relies on Schedule's equals and hashCode, which is what makes addSchedule and
     * removeSchedule idempotent.
     */
    private Set<Schedule> schedules = new HashSet<Schedule>();

    public DiscoveryBackupService(ApplicationContext appContext, CoreClient coreClient, Scheduler scheduler, DeviceRepository deviceRepo, ScheduleRepository scheduleRepo) {
        super(appContext);
        this.coreClient = coreClient;
        this.scheduler = scheduler;
        this.deviceRepo = deviceRepo;
        this.scheduleRepo = scheduleRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Transactional
    @Override
    protected void doInit() throws ServiceInitException {
        try {
            log.debug("[init] Initializing '{}' service. Group id = '{}'", getName(), getGroup().getId());
            // Every group needs a default schedule. Without one, init fails with
            // DB_DATA_MALFORMED.
            Schedule schedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(getGroup());
            if (schedule == null) {
                log.warn("[init] Cannot init '{}' service. There is no default schedule for group = '{}'", getName(), getGroup().getId());
                throw new ServiceInitException("Malformed database data, default schedule not found", ErrorCode.DB_DATA_MALFORMED);
            }

            // Only schedules with at least one managed device are kept. The set is not cleared
            // first, so a repeated init adds to what is already there.
            Set<Schedule> schedules = scheduleRepo.findAllByGroup(getGroup());
            for (Schedule s : schedules) {
                if (deviceRepo.countAllByScheduleAndManagedIsTrue(s) > 0) {
                    this.schedules.add(s);
                }
            }
            log.debug("[init] Service '{}' initialized. Found '{}' schedules with devices count more than 0. Group id = '{}'", getName(), this.schedules.size(), getGroup().getId());
        } catch (Exception ex) {
            // A ServiceInitException is rethrown as-is to keep its error code, and any other
            // exception is wrapped.
            if (ex instanceof ServiceInitException) {
                throw ex;
            }
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        for (Schedule schedule : this.schedules) {
            // Each job gets a fresh data map with the client and repositories that
            // DeviceDiscoveryBackupJob reads.
            scheduler.scheduleJob(UserJobType.DISC_BACKUP, schedule, getDataMap());
        }
        log.debug("[start] '{}' service started", getName());
        return true;
    }

    @Override
    protected void doStop() {
        for (Schedule schedule : this.schedules) {
            scheduler.unscheduleJob(UserJobType.DISC_BACKUP, schedule);
        }
        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * The keys "core", "deviceRepo" and "scheduleRepo" are read by DeviceDiscoveryBackupJob. The
     * "group" entry is not read there.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceRepo", deviceRepo);
        map.put("scheduleRepo", scheduleRepo);
        map.put("core", coreClient);
        map.put("group", getGroup());
        return map;
    }

    /**
     * Method is used to add schedule to the list of schedules stored in this service. If the service is running. The schedule is scheduled
     * by {@link Scheduler} automatically.
     */
    public void addSchedule(Schedule schedule) {
        // A duplicate add returns early so the job is never scheduled twice.
        if (schedules.contains(schedule)) {
            return;
        }
        this.schedules.add(schedule);
        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));
        // While stopped, the schedule is only recorded and doStart() schedules it later.
        if (isRunning()) {
            scheduler.scheduleJob(UserJobType.DISC_BACKUP, schedule, getDataMap());
        }

    }

    /**
     * Method is used to remove schedule from the list of schedules stored in this service. If the service is running. The schedule will be
     * unscheduled by {@link Scheduler} automatically.
     */
    public void removeSchedule(Schedule schedule) {
        if (!schedules.contains(schedule)) {
            return;
        }
        this.schedules.remove(schedule);
        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));
        // While stopped, nothing is scheduled, so only the set entry needs removing.
        if (isRunning()) {
            scheduler.unscheduleJob(UserJobType.DISC_BACKUP, schedule);
        }
    }

    /**
     * Cancels synchronously discovery and/or backup requests for provided devices. If service is running
     * a request is sent to {@link CoreClient} to stop requests.
     *
     * @param devices           devices whose requests are cancelled
     * @param allowDeviceUpdate passed on to {@link CoreClient}
     */
    public void cancel(Set<Device> devices, boolean allowDeviceUpdate) {
        // While stopped, the request is dropped with a warning and nothing is cancelled.
        if (isRunning()) {
            coreClient.cancel(devices, allowDeviceUpdate);
        } else {
            log.warn("[cancel] Cannot cancel devices backup or discovery, '{}' service is stopped", getName());
        }
    }

    /**
     * Discovers set of devices synchronously. If service is running and set of provided devices is not empty
     * than a request is send to {@link CoreClient}.
     *
     * @param devices devices to discover, nothing is sent when empty
     * @return request summary, or null when nothing was sent
     */
    public DiscoveryBatchRequestSummary discover(Collection<Device> devices, String correlationId) {
        // This returns null when the service is stopped or the collection is empty, and a null
        // collection throws at devices.size().
        DiscoveryBatchRequestSummary requestSummary = null;
        log.debug("Starting discovering for {} devices", devices.size());
        if (isRunning()) {
            if (!devices.isEmpty()) {
                requestSummary = coreClient.discover(devices, correlationId);
            }
        } else {
            log.warn("[discover] Cannot discover devices, '{}' service is stopped", getName());
        }
        return requestSummary;
    }

    /**
     * Async variant of {@link #discover(Collection, String)}.
     *
     * @param devices       devices to discover
     * @param correlationId optional id used to link this request with your application flow
     * @return discovery request that was sent to 'core' service
     */
    @Async
    public ListenableFuture<DiscoveryBatchRequestSummary> discoveryAsync(Collection<Device> devices, String correlationId) {
        // @Async takes effect only when called through the Spring proxy. A call from inside this
        // class runs synchronously, and the future is already complete when returned.
        return AsyncResult.forValue(discover(devices, correlationId));
    }

    /**
     * Backups a set of devices synchronously. If service is running and set of provided devices is not empty than a request is
     * send to {@link CoreClient}.
     *
     * @param devices devices to back up, nothing is sent when empty
     * @return backup request summary, or null when nothing was sent
     */
    public BackupBatchRequestSummary backup(Collection<Device> devices) {
        // Like discover, this returns null when the service is stopped or the collection is empty.
        BackupBatchRequestSummary requestSummary = null;
        log.debug("[backup] Starting backup for '{}' devices", devices.size());
        if (isRunning()) {
            if (!devices.isEmpty()) {
                requestSummary = coreClient.backup(devices);
            }
        } else {
            log.warn("[backup] Cannot backup devices, '{}' service is stopped", getName());
        }
        return requestSummary;
    }

    /**
     * Async variant of {@link #backup(Collection)}.
     */
    @Async
    public ListenableFuture<BackupBatchRequestSummary> backupAsync(Collection<Device> devices) {
        return AsyncResult.forValue(backup(devices));
    }

    /**
     * Discovers and then backups set of devices synchronously. If service is running and set of provided devices is not empty
     * than a request is send to {@link CoreClient}.
     *
     * @param devices devices to discover and back up, nothing is sent when empty
     */
    public DiscoveryBatchRequestSummary discoverAndBackup(Collection<Device> devices, String correlationId) {
        // Like discover, this returns null when the service is stopped or the collection is empty.
        DiscoveryBatchRequestSummary summary = null;
        log.debug("[discoverAndBackup] Starting discovery then backup for '{}' device(s)", devices.size());
        if (isRunning()) {
            if (!devices.isEmpty()) {
                summary = coreClient.discoverAndBackup(devices, correlationId);
            }
        } else {
            log.warn("[discoverAndBackup] Cannot discover and backup devices, '{}' service is stopped", getName());
        }
        return summary;
    }

    /**
     * Async variant of {@link #discoverAndBackup(Collection, String)}.
     *
     * @param devices       devices to discover and back up
     * @param correlationId optional id used to link this request with your application flow
     */
    @Async
    public ListenableFuture<DiscoveryBatchRequestSummary> discoverAndBackupAsync(Collection<Device> devices, String correlationId) {
        return AsyncResult.forValue(discoverAndBackup(devices, correlationId));
    }

    /**
     * Discovers all undiscovered managed devices asynchronously.
     */
    @Async
    public void discoverUnDiscoveredAsync() {
        log.debug("[discoverUnDiscoveredAsync] Triggering discovery of all undiscovered devices");
        Set<Device> devices = deviceRepo.findAllUndiscoveredAndManagedDevices();
        // This still goes through the isRunning and empty checks in discover, and its summary is
        // discarded.
        discover(devices, null);
    }

    /**
     * Backs up all already discovered managed devices asynchronously.
     */
    @Async
    public void backupAllDiscoveredAsync() {
        log.debug("[backupAllDiscoveredAsync] Triggering backup of all discovered devices");
        Set<Device> devices = deviceRepo.findAllDiscoveredAndManagedDevices();
        // The backup summary is discarded, and nothing is sent if the service is stopped.
        backup(devices);
    }
}
