package net.dravevan.business.sync;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import net.dravevan.business.TxSynchronization;
import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.impl.DeviceDeletionSummary;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemSettings;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

/**
 * <h1>DevicesSyncer</h1>
 *
 * <p>
 * DevicesSyncer is the engine responsible for synchronizing devices between a list and a database. It creates and
 * removes devices as needed and updates current devices with fields from the passed sync device list. DevicesSyncer
 * also triggers an asynchronous discovery or backup, based on the systems settings for the group its being synced to.
 * </p>
 * <p>
 * How devices are matched is decided by the passed {@link DevicesSyncPolicy}.
 * </p>
 */
public class DevicesSyncer {
    private static final Logger log = LoggerFactory.getLogger(DevicesSyncer.class);
    private final ApplicationContext appContext;
    private final DiscoveryBackupService discoveryBackupService;
    private final DeviceRepository deviceRepo;
    private final ScheduleRepository scheduleRepo;
    private final SystemSettingsRepository systemSettingsRepo;

    /**
     * Synchronizes the passed device list with the devices of a group. Creates, updates & deletes devices on
     * demand, while also triggering discovery & backup jobs on the new devices. Discovery & Backup will run in an
     * async manner after the transaction commits, so the method might return before these jobs have finished.
     *
     * @param devices    - devices to synchronize
     * @param group      - group to sync
     * @param syncPolicy - policy by which to sync devices
     * @param owner      - owner set on the created devices, if not {@code null}
     * @return DevicesSyncResult containing the created, removed, updated and duplicated devices
     * @throws SyncException in case of any problem during the sync
     */
    @Transactional(rollbackFor = SyncException.class)
    public DevicesSyncResult sync(final Set<Device> devices, final Group group, final DevicesSyncPolicy syncPolicy, final SystemAccount owner) throws SyncException {
        DevicesSyncResult syncResult = new DevicesSyncResult();

        try {
            //load the devices
            Set<Device> storedDevices = deviceRepo.findAllByGroup(group);

            // The policy only fills syncResult; every repository write happens below, inside this
            // transaction.
            syncPolicy.sync(group, storedDevices, devices, syncResult);

            //load the default schedule
            Schedule defaultSchedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(group);

            // perform the on-sync relevant actions
            if (!syncResult.getRemovedDevices().isEmpty()) {
                DeviceDeletionSummary summary = deviceRepo.delete((Collection) syncResult.getRemovedDevices());
                log.debug("Deleted '{}'", summary);

                appContext.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.REMOVE, syncResult.getRemovedDevices()));
            }

            if (!syncResult.getCreatedDevices().isEmpty()) {
                // New devices follow the group's default schedule and get the group set. The owner
                // is overwritten only when one is passed, otherwise the device keeps its own.
                syncResult.getCreatedDevices().forEach(device -> {
                    device.setTrackDefaultSchedule(true);
                    device.setSchedule(defaultSchedule);
                    device.setGroup(group);
                    if (Objects.nonNull(owner)) {
                        device.setOwner(owner);
                    }
                });
                // Saved after the fields above are set, so schedule, group and owner are stored
                // with the device.
                deviceRepo.save(syncResult.getCreatedDevices());

                // Events are published before the transaction commits.
                appContext.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.ADD, syncResult.getCreatedDevices()));
            }

            if (!syncResult.getUpdatedDevices().isEmpty()) {
                // These are the persisted instances the policy modified, so saving them writes the
                // changes back.
                deviceRepo.save(syncResult.getUpdatedDevices());

                appContext.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.MODIFY, syncResult.getUpdatedDevices()));
            }

            //load settings
            SystemSettings systemSettings = systemSettingsRepo.findByGroup(group);

            // tell discovery & backup service to start following the new default schedule
            if (syncResult.getCreatedDevices().size() > 0) {
                // Called only when something was created, once per sync, with the group's default
                // schedule.
                discoveryBackupService.addSchedule(defaultSchedule);
            }

            // execute discovery & backup after transaction
            if (!syncResult.getCreatedDevices().isEmpty()) {
                // Backup without discovery is never started: backupWhenAdded alone triggers
                // nothing. A null settings object would throw here and roll the sync back as a
                // SyncException.
                if (systemSettings.isDiscoverWhenAdded() && systemSettings.isBackupWhenAdded()) {
                    // Deferred until after commit so the async jobs run against stored devices; on
                    // rollback they never start. The lambda reads the live created set at that
                    // time.
                    TxSynchronization.afterCommit(() -> discoveryBackupService.discoverAndBackupAsync(syncResult.getCreatedDevices(), null));
                } else if (systemSettings.isDiscoverWhenAdded()) {
                    TxSynchronization.afterCommit(() -> discoveryBackupService.discoveryAsync(syncResult.getCreatedDevices(), null));
                }
            }
        } catch (Exception ex) {
            // Every exception, checked or not, is wrapped in SyncException, which rollbackFor
            // covers, so any failure rolls back. Only the message is logged; the cause travels in
            // the exception.
            log.error("Failed to sync devices. Reason = {}", ex.getMessage());
            throw new SyncException(ex.getMessage(), ex);
        }

        return syncResult;
    }

    public DevicesSyncer(ApplicationContext appContext,
                         DiscoveryBackupService discoveryBackupService,
                         DeviceRepository deviceRepo,
                         ScheduleRepository scheduleRepo,
                         SystemSettingsRepository systemSettingsRepo
    ) {
        this.appContext = appContext;
        this.discoveryBackupService = discoveryBackupService;
        this.deviceRepo = deviceRepo;
        this.scheduleRepo = scheduleRepo;
        this.systemSettingsRepo = systemSettingsRepo;
    }
}
