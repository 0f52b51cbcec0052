/*
 * Manages devices across their lifecycle: adding, updating, deleting, and reading devices and
 * their backups, while keeping a licensing service, the discovery/backup scheduler and the
 * database in step. Changes that touch licensing (add, delete, address change) run between
 * `lock.beforeOperation` and `lock.afterOperation` for the group's license key. The local save or
 * delete is also rolled back when a `ServiceException` escapes a transactional method.
 * Network-scan events drive a per-scan counter map: a start event creates the entry, each
 * scanned-device event adds a device and bumps a counter, and the finish event removes the entry
 * and records import and scan history. After a successful change, `EntitySetChangeEvent`s (and
 * `DeviceOwnerChangedEvent`s for ownership) are published for listeners.
 */
package net.dravevan.service.priv.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.core.event.NetworkScanFinishedEvent;
import net.dravevan.business.core.event.NetworkScanStartedEvent;
import net.dravevan.business.core.event.ScanHistoryJobCreatedEvent;
import net.dravevan.business.core.event.ScannedDeviceCreatedEvent;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.impl.DeviceDeletionSummary;
import net.dravevan.business.importer.ImportResult;
import net.dravevan.business.importer.event.ImportEvent;
import net.dravevan.business.importer.event.ImportFailedEvent;
import net.dravevan.business.importer.event.ImportSuccessfulEvent;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.ConnectorInfo;
import net.dravevan.dto.DeviceInfo;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.rest.data.api.DeviceInDto;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.ImportHistoryJob;
import net.dravevan.schema.ImporterType;
import net.dravevan.schema.Role;
import net.dravevan.schema.ScanHistoryJob;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemSettings;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.licensing_dto.dravevan.ApprovalCode;
import software.pritanor.licensing_dto.dravevan.ApprovalDenialReason;
import software.pritanor.licensing_dto.dravevan.addition.AdditionResponse;
import software.pritanor.licensing_dto.dravevan.change.ChangeResponse;

/**
 * Service implementation whose collaborators are all supplied through the package-private builder
 * constructor; no field is reassigned after construction.
 */
public class PrivateDeviceServiceImpl implements PrivateDeviceService {

    /**
     * Used for info-level audit lines on every mutating call and debug lines for reads and
     * intermediate state.
     */
    private static final Logger log = LoggerFactory.getLogger(PrivateDeviceServiceImpl.class);

    /**
     * Publishes entity-set, ownership, import and scan-history events once the corresponding
     * change has been made.
     */
    private ApplicationEventPublisher eventPublisher;
    private DiscoveryBackupService discoveryBackupService;
    /**
     * Remote licensing service; every device addition, removal and address change is approved or
     * denied here before the local change is final.
     */
    private LicensingClient licensingClient;
    /**
     * Brackets each licensing call with `beforeOperation`/`afterOperation` on the group's license
     * key, always released in a `finally` block.
     */
    private LicenseOperationLock lock;

    //Repositories
    private DeviceRepository deviceRepo;
    /**
     * Repository for backup records, used only by the read and count methods near the end of the
     * class.
     */
    private BackupRepository backupRepo;
    private ScheduleRepository scheduleRepo;
    private SystemSettingsRepository systemSettingsRepo;
    private GroupRepository groupRepo;
    private ImportHistoryJobRepository importJobRepo;
    /**
     * Looked up by username when an administrator assigns a new device owner.
     */
    private SystemAccountRepository systemAccountRepo;
    /**
     * Device connections are deleted when a bound credential or enable password is cleared and
     * rediscovery on removal is turned off.
     */
    private DeviceConnectionRepository deviceConnectionRepo;
    private NetworkScanHistoryRepository scanHistoryRepo;

    //Device addition state (succeeded, failed, duplicated counts and last error message) of each running scan, keyed by scan id
    private final Map<Long, OngoingDeviceAdditionState> scanningDeviceAdditionStateMapping = new ConcurrentHashMap<>();


    /**
     * Builds a device from the inbound DTO and adds it to the earliest-created group; a missing
     * schedule id means the device follows the group's default schedule, while an unknown schedule
     * id raises `NotFoundException` before licensing is contacted.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public Device addDevice(@NonNull DeviceInDto deviceInDto) throws ServiceException {

        log.info("Adding new device '{}'", deviceInDto);

        // Only address and description come from the DTO; schedule, group and owner are filled in
        // below or by `doAddDevice`.
        Device newDevice = new Device(deviceInDto.getAddress(), deviceInDto.getDescription());

        // With no schedule id the device only gets the tracking flag here; the concrete default
        // schedule is looked up after licensing approval in `doAddDevice`.
        if (deviceInDto.getScheduleId() == null) {
            // by default add device with default schedule
            newDevice.setTrackDefaultSchedule(true);
        } else {
            Schedule schedule = scheduleRepo.findById(deviceInDto.getScheduleId());
            if (schedule == null) {
                throw new NotFoundException(String.format("Schedule with id %d not found", deviceInDto.getScheduleId()));
            }
            newDevice.setSchedule(schedule);
        }

        // The earliest-created group is used as the target group throughout this class wherever no
        // group is passed in.
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        // add device to database
        return doAddDevice(newDevice, group, null, null);
    }

    /**
     * Adds an already-built device to the given group with no correlation id and no owner.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public Device addDevice(@NonNull Device device, @NonNull Group group) throws ServiceException {
        return doAddDevice(device, group, null, null);
    }

    /**
     * Shared add path: validates schedule and duplicates, asks licensing for approval under the
     * license lock, then saves the device, publishes an ADD event, registers its schedule and
     * optionally starts discovery (and backup). The correlation id is forwarded to discovery; a
     * non-null origin becomes the device owner.
     */
    private Device doAddDevice(@NonNull Device device, @NonNull Group group, String correlationId, SystemAccount origin) throws ServiceException {
        if (device == null) {
            throw new NullPointerException("device");
        }
        if (group == null) {
            throw new NullPointerException("group");
        }

        log.info("Adding new device '{}'", device.getAddress());

        //confirm validity of provided data from external services (device, schedule, group)
        assert device.getSchedule() != null || device.getTrackDefaultSchedule();

        // A device with a custom schedule needs that schedule to still exist; this is checked
        // before any licensing call so a stale schedule never consumes a license.
        if (!device.getTrackDefaultSchedule()
                && !scheduleRepo.exists(device.getSchedule().getId())) {
            throw new ServiceException("Schedule does not exist anymore");
        }

        // Duplicates are detected per group by address, and the dedicated `DEVICE_DUPLICATION`
        // error code lets the scan handler count them separately from real failures.
        if (deviceRepo.findByAddressAndGroupId(device.getAddress(), group.getId()) != null) {
            throw new ServiceException("Device already exist", ErrorCode.DEVICE_DUPLICATION);
        }

        try {
            // Everything from here to the end of the try block runs while the lock for this
            // license key is held; the `finally` block releases it even when a `ServiceException`
            // is thrown.
            lock.beforeOperation(group.getLicenseKey());

            // add device to licensing service
            AdditionResponse response;
            try {
                response = licensingClient.deviceAddition(
                        group.getLicenseKey(),
                        Collections.singleton(device.getAddress()));
            } catch (LicensingException e) {
                log.warn("Failed to add device - '{}'", e.getMessage());
                throw new ServiceException(e.getMessage(), e.getErrorCode());
            }

            // Each denial reason maps to its own user-facing message; any other reason, including
            // null, falls through to a generic "Denied by licensing" error.
            if (response.getApprovalCode() == ApprovalCode.DENIED) {
                if (ApprovalDenialReason.NO_FREE_LICENSES_AVAILABLE.equals(response.getDenialReason())) {
                    log.info("Failed to add device - no license available");
                    throw new ServiceException("No license available");
                } else if (ApprovalDenialReason.ADDRESS_ALREADY_EXISTS.equals(response.getDenialReason())) {
                    log.info("Failed to add device - device already exist");
                    throw new ServiceException("Failed to add device. Device already exist.");
                } else if (ApprovalDenialReason.LICENSE_AMOUNT_EXCEEDED.equals(response.getDenialReason())) {
                    log.info("Failed to add device - license amount exceeded");
                    throw new ServiceException("Failed to add device. Your licenses usage exceeded total available licenses.");
                } else {
                    log.info("Failed to add device - '{}'", response.getDenialReason());
                    throw new ServiceException("Failed to add device. Denied by licensing.");
                }
            }

            // assign default schedule to the device because schedule was not yet initialized
            if (device.getTrackDefaultSchedule()) {
                // Resolved only after approval, so the device tracks whatever schedule is
                // currently the group's default.
                device.setSchedule(scheduleRepo.findByGroupAndIsDefaultIsTrue(group));
            }

            device.setGroup(group);

            // Ownership is set only when an origin account is supplied; the public add paths pass
            // null.
            Optional.ofNullable(origin).ifPresent(owner -> {
                log.info("Setting owner {}", owner);
                device.setOwner(owner);
            });

            // add device to database
            try {
                // A constraint violation on save becomes a retryable `ServiceException`, which
                // also rolls back the transaction.
                deviceRepo.save(device);
            } catch (DataIntegrityViolationException dive) {
                throw new ServiceException("Failed to add device. Try again, please");
            }

            // fire an event for possible event listeners
            eventPublisher.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.ADD));

            // add schedule to discovery backup service
            discoveryBackupService.addSchedule(device.getSchedule());

            // Settings are read per group; discovery is started only when discover-on-add is
            // enabled, and backup is chained only if backup-on-add is enabled as well.
            SystemSettings systemSettings = systemSettingsRepo.findByGroup(group);

            // Example: discover=true, backup=true runs `discoverAndBackup`; discover=true,
            // backup=false runs `discover` only; discover=false starts nothing, whatever the
            // backup flag says.
            if (systemSettings.isDiscoverWhenAdded() && systemSettings.isBackupWhenAdded()) {
                discoveryBackupService.discoverAndBackup(Collections.singleton(device), correlationId);
            } else if (systemSettings.isDiscoverWhenAdded()) {
                discoveryBackupService.discover(Collections.singleton(device), correlationId);
            }

        } finally {
            // Released in every path, including licensing denial and save failure, so a failed
            // addition never leaves the key locked.
            lock.afterOperation(group.getLicenseKey());
        }

        return device;
    }

    /**
     * Read-only paged lookup of devices whose backups changed between the two bounds, delegated to
     * the repository.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<Device> findDevicesWithChangedBackup(@NonNull Long since, @NonNull Long until, @NonNull Pageable pageable) {
        if (since == null) {
            throw new NullPointerException("since");
        }
        if (until == null) {
            throw new NullPointerException("until");
        }
        if (pageable == null) {
            throw new NullPointerException("pageable");
        }
        log.info("Getting devices with changed backups since: '{}' until '{}'", since, until);
        return deviceRepo.findAllDevicesWithChangedBackupWithin(since, until, pageable);
    }

    /**
     * Loads a device together with its tags; an empty Optional means no device has that id.
     */
    @Override
    public Optional<Device> getDeviceWithTags(@NonNull final Long id) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        return deviceRepo.findByIdAndFetchTags(id);
    }

    /**
     * Turns each device found by a network scan into an addition on the earliest-created group,
     * using the default schedule and the reverse DNS result as description. Outcomes are tallied
     * in the state registered by the scan-start event, and the scan id, as a string, is the
     * discovery correlation id.
     */
    @EventListener
    public void onScannedDeviceCreatedEvent(ScannedDeviceCreatedEvent event) {
        log.debug("Handling event '{}'", event);

        Device newDevice = new Device();
        // Looked up per scanned device, so each addition uses the earliest-created group at that
        // moment.
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();
        newDevice.setGroup(group);
        newDevice.setTrackDefaultSchedule(true);
        newDevice.setAddress(event.getScannedDevice().getAddress());
        // devices that were added through a network scan use the reverse DNS lookup result as their description
        newDevice.setDescription(event.getScannedDevice().getReverseDns());

        // A missing entry means no start event was seen for this scan id, or the finish event
        // already removed it; in that case the device is not added at all.
        OngoingDeviceAdditionState state = scanningDeviceAdditionStateMapping.get(event.getScanId());

        if (Objects.isNull(state)) {
            log.warn("OngoingDeviceAdditionState for network scan with scan id '{}' not found, NetworkScanStartedEvent not published?", event.getScanId());
        } else {
            log.debug("Using state '{}'", state);

            try {
                // Failures are caught per device so one rejected address does not stop later
                // scanned devices from being added.
                this.doAddDevice(newDevice, group, String.valueOf(event.getScanId()), null);

                state.incrementSucceed();
            } catch (ServiceException e) {
                log.warn("Failed to add device with address '{}'. Reason = '{}'", event.getScannedDevice().getAddress(), e.toString());

                // Example: three scanned devices where one is added, one is already present and
                // one gets "No license available" leave succeed=1, duplicated=1, failed=1,
                // errorMessage="No license available"; only the last non-duplicate failure message
                // is kept.
                if (ErrorCode.DEVICE_DUPLICATION.equals(e.getErrorCode())) {
                    state.incrementDuplicated();
                } else {
                    state.incrementFailed();
                    state.setErrorMessage(e.getMessage());
                }

                log.debug("State updated to '{}'", state);
            }

        }
    }

    /**
     * Registers a fresh counter state for the scan so that scanned-device events for this scan id
     * can be tallied.
     */
    @EventListener
    public void onNetworkScanStartedEvent(NetworkScanStartedEvent event) {
        log.info("Network scan started. Scan config id - '{}'", event.getScanId());

        // `computeIfAbsent` keeps an existing entry, so a repeated start event for the same scan
        // id does not reset its counters.
        scanningDeviceAdditionStateMapping.computeIfAbsent(event.getScanId(), k -> new OngoingDeviceAdditionState());
    }

    /**
     * Finishes a scan: removes its counter state, saves an import-history job and a scan-history
     * job, then publishes a failed or successful import event and a scan-history event. Nothing is
     * recorded if no state exists for the scan id.
     */
    @EventListener
    public void onNetworkScanFinishedEvent(NetworkScanFinishedEvent event) {
        log.info("Network scan finished. Scan config id - '{}'", event.getScanId());

        // Removing the entry first makes any scanned-device event that arrives later for this scan
        // id find no state and be skipped.
        OngoingDeviceAdditionState state = scanningDeviceAdditionStateMapping.remove(event.getScanId());

        if (Objects.nonNull(state)) {
            ImportResult importResult = new ImportResult(
                state.getErrorMessage(),
                state.getSucceedCount(),
                state.getFailedCount(),
                state.getDuplicatedCount(),
                0,
                null
            );

            ImportEvent importEvent;

            // One failed addition is enough to report the whole scan import as failed; duplicates
            // alone still count as success.
            if (state.isFailed()) {
                importEvent = new ImportFailedEvent(ImporterType.NETWORK_SCAN, state.getErrorMessage(), importResult);
            } else {
                importEvent = new ImportSuccessfulEvent(ImporterType.NETWORK_SCAN, importResult);
            }

            // The import-history record is attached to the earliest-created group, the same group
            // scanned devices were added to.
            Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

            importJobRepo.save(
                ImportHistoryJob.builder()
                    .setGroup(group)
                    .setImporterType(ImporterType.NETWORK_SCAN)
                    .setFailCauseMessage(state.getErrorMessage())
                    .setSucceed(state.getSucceedCount())
                    .setFailed(state.getFailedCount())
                    .setDuplicated(state.getDuplicatedCount())
                    .build()
            );
            
            // Scan history is saved even when the scan was canceled; only the result text differs.
            ScanHistoryJob scanHistoryJob = new ScanHistoryJob();
            scanHistoryJob.setName(event.getNetworkScanPresetName());
            scanHistoryJob.setDescription(event.getConfig().getDescription());
            // Example: preset "Office" with 12 devices found gives the text `Scan "Office"`
            // followed by a newline and `Device(s) found by scan : 12`; a canceled scan gets "Scan
            // was canceled" instead of the count.
            scanHistoryJob.setResult("Scan \"" + event.getNetworkScanPresetName() + "\"\n" +
            		(event.wasCanceled() ? "Scan was canceled" : "Device(s) found by scan : " + event.getScannedDevicesCount()));
            
            scanHistoryRepo.save(scanHistoryJob);
            
            // Events are published only after both history records are saved, so listeners can
            // read them.
            eventPublisher.publishEvent(importEvent);
            eventPublisher.publishEvent(new ScanHistoryJobCreatedEvent(scanHistoryJob));
        }
    }

    /**
     * Deletes one device by id after confirming it exists, delegating to the set-based delete with
     * the earliest-created group.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void deleteDevice(@NonNull Long deviceId) throws ServiceException {
        if (deviceId == null) {
            throw new NullPointerException("deviceId");
        }

        log.info("Deleting device with id '{}'", deviceId);

        // An empty attribute list is passed because only the device's presence and identity are
        // needed here.
        Device device = deviceRepo.findById(deviceId, Collections.emptyList());
        if (device == null) {
            log.warn("Device does not exists");
            throw new NotFoundException(String.format("Device with id %d not found", deviceId));
        }
        // The device is deleted against the earliest-created group and its license key, not a
        // group read from the device.
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        deleteDevice(Collections.singleton(device), group);
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void deleteDevice(@NonNull Set<Device> devices, @NonNull Group group) throws ServiceException {
        if (devices == null) {
            throw new NullPointerException("devices");
        }
        if (group == null) {
            throw new NullPointerException("group");
        }

        log.info("Deleting '{}' device(s)", devices.size());

        // Some of the devices might have been removed in the meantime, we need to refresh the set
        Set<Long> ids = Util.toIds(devices);
        // The caller's set is replaced by the devices still stored, so devices already deleted
        // elsewhere neither have jobs cancelled nor have their addresses sent to licensing.
        devices = deviceRepo.findAll(ids);

        // Addresses are collected before the database delete because the licensing removal call
        // works on addresses, not ids.
        Set<String> addresses = new HashSet<>(devices.size());

        // Running discovery/backup jobs for these devices are cancelled before their rows are
        // deleted.
        discoveryBackupService.cancel(devices, false);

        for (Device device : devices) {
            addresses.add(device.getAddress());
        }

        // remove device from database
        final DeviceDeletionSummary summary;

        // The database delete happens before the licensing removal; if licensing then fails, the
        // thrown `ServiceException` rolls this delete back under `rollbackFor`.
        try {
            summary = deviceRepo.delete(ids);
        } catch (DataAccessException ex) {
            log.warn("Failed to remove '{}' device(s). Reason = '{}'", devices.size(), ex.getMessage());
            throw new ServiceException("Cannot remove device. Try again, please.");
        }

        log.debug("Delete summary - '{}", summary);

        // The license lock is held only around the licensing removal and the schedule clean-up,
        // not around the database delete above.
        try {
            lock.beforeOperation(group.getLicenseKey());

            // Remove device from license service
            try {
                // All addresses go to licensing in a single removal call, so a set of N devices
                // makes one request.
                licensingClient.deviceRemoval(group.getLicenseKey(), addresses);
            } catch (LicensingException e) {
                // Unreachable service and invalid key get their own messages; any other error code
                // is logged and reported as a generic retryable failure.
                switch (e.getErrorCode()) {
                    case LICENSING_UNREACHABLE:
                        throw new ServiceException("Licensing service is offline now. Try later, please.");
                    case INVALID_LICENSE_KEY:
                        throw new ServiceException("Invalid license key.");
                    default:
                        log.error("Unhandled error code = '{}'", e.getErrorCode().toString());
                        throw new ServiceException("Failed to remove device. Try again, please.");
                }
            }

            // remove schedules from discovery backup service if it is not used by any other device
            for (Schedule schedule : scheduleRepo.findAllByGroup(group)) {
                // After deletion every schedule of the group is re-checked, and any schedule with
                // zero devices is taken out of the discovery/backup service.
                if (schedule.getUsedOnDevices() == 0) {
                    discoveryBackupService.removeSchedule(schedule);

                    log.debug("Removing schedule from discovery backup service. Not used by any devices. '{}'", schedule);
                }
            }

            log.info("'{}' device(s) deleted", summary.getDevices());

            // The REMOVE event carries the refreshed set of devices that were actually deleted.
            eventPublisher.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.REMOVE, devices));
        } finally {
            lock.afterOperation(group.getLicenseKey());
        }
    }

    /**
     * Resolves ids to devices and starts a backup; an empty id collection means every device of
     * the earliest-created group.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public BackupBatchRequestSummary backupNow(@NonNull Collection<Long> ids) throws ServiceException {
        if (ids == null) {
            throw new NullPointerException("ids");
        }

        // Example: ids [4,5] where only 4 exists throw `NotFoundException` naming 5; no backup is
        // started for 4.
        Set<Device> devicesToBackup = fetchDevices(ids);

        // An empty id collection selects the whole group, so there is nothing to validate against.
        if (!ids.isEmpty()) {
            validateDevicesExistence(devicesToBackup, ids);
        }

        return backupNow(devicesToBackup);
    }

    /**
     * Starts a backup of the given devices and returns the batch summary; an empty set returns
     * null without calling the discovery/backup service.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public BackupBatchRequestSummary backupNow(@NonNull Set<Device> devices) throws ServiceException {
        if (devices == null) {
            throw new NullPointerException("devices");
        }

        log.info("Backup of '{}' device(s)", devices.size());

        BackupBatchRequestSummary summary = null;

        if (!devices.isEmpty()) {
            summary = discoveryBackupService.backup(devices);
            // A null summary from a non-empty request is taken to mean the discovery/backup
            // service is stopped.
            if (summary == null) {
                throw new ServiceException("Cannot backup devices, 'Discovery & Backup' service is stopped");
            }
        }

        return summary;
    }

    /**
     * Runs discovery on every device the repository reports as never discovered, with the same
     * summary rules as `discoverNow(Set)`.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public DiscoveryBatchRequestSummary discoverUnDiscovered() throws ServiceException {
        Set<Device> undiscoveredDevices = deviceRepo.findAllUndiscoveredDevices();

        return discoverNow(undiscoveredDevices);
    }

    /**
     * Resolves ids to devices (all of the earliest-created group when empty), validates they exist
     * and starts discovery.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public DiscoveryBatchRequestSummary discoverNow(@NonNull Collection<Long> ids) throws ServiceException {
        if (ids == null) {
            throw new NullPointerException("ids");
        }

        Set<Device> devicesToDiscovery = fetchDevices(ids);

        if (!ids.isEmpty()) {
            validateDevicesExistence(devicesToDiscovery, ids);
        }

        return discoverNow(devicesToDiscovery);
    }

    /**
     * Starts discovery for the devices that are still stored and folds skipped devices into the
     * summary counts. Devices that are gone are added to the disabled-connectors count, and the
     * two values from `Util.filterDevicesByJobType` are added to discovery and backup duplicity.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public DiscoveryBatchRequestSummary discoverNow(@NonNull Set<Device> devices) throws ServiceException {
        if (devices == null) {
            throw new NullPointerException("devices");
        }

        log.info("Attempt to run '{}' discover(y/ies)", devices.size());

        // Devices are reloaded by id so that only devices still stored are sent to discovery.
        Set<Device> storedDevices = deviceRepo.findAll(Util.toIds(devices));

        // Example: 5 devices requested and 3 still stored give orphaned=2, which is added to the
        // disabled-connectors count of the summary.
        int orphaned = devices.size() - storedDevices.size();
        // Element 0 is added to the discovery-duplicity count and element 1 to the
        // backup-duplicity count of the returned summary.
        int[] filterResult = Util.filterDevicesByJobType(storedDevices);

        if (!storedDevices.isEmpty()) {
            DiscoveryBatchRequestSummary info = discoveryBackupService.discover(storedDevices, null);
            if (info == null) {
                throw new ServiceException("Cannot discover devices, 'Discovery & Backup' is stopped");
            }

            // The service's own counts are kept, and the local orphaned and filter counts are
            // added to them.
            return new DiscoveryBatchRequestSummary(
                    info.getSent(),
                    info.getDiscoveryDuplicity() + filterResult[0],
                    info.getBackupDuplicity() + filterResult[1],
                    info.getDisabledConnectors() + orphaned,
                    info.getUnManaged());
        }

        // With no stored devices nothing is sent, and the summary carries only the locally
        // computed counts.
        return new DiscoveryBatchRequestSummary(0, filterResult[0], filterResult[1], orphaned, 0);
    }

    /**
     * Returns every device of the earliest-created group when no ids are given; otherwise loads
     * the ids and throws `NotFoundException` if any are missing.
     */
    private Set<Device> fetchDevices(Collection<Long> ids) throws NotFoundException {

        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        Set<Device> devicesToDiscovery;

        // An empty collection means "all devices of the group", not "no devices".
        if (ids.isEmpty()) {
            devicesToDiscovery = deviceRepo.findAllByGroup(group);
        } else {
            devicesToDiscovery = deviceRepo.findAll(ids);
            validateDevicesExistence(devicesToDiscovery, ids);
        }
        return devicesToDiscovery;
    }

    /**
     * Throws when fewer devices were found than ids were given, removing the found ids from the
     * caller's collection so that the message lists only the missing ones.
     */
    private void validateDevicesExistence(Collection<Device> devices, Collection<Long> ids) throws NotFoundException {
        // The check compares sizes only; a repeated id in the input also makes the sizes differ.
        if (devices.size() != ids.size()) {
            // Example: ids [4,5,6] with devices 4 and 6 found leaves ids as [5], and the exception
            // reads "Devices not found [5]".
            ids.removeAll(devices.stream().map(Device::getId).collect(Collectors.toList()));
            log.warn("Devices not found '{}'", Arrays.toString(ids.toArray()));
            throw new NotFoundException("Devices not found " + Arrays.toString(ids.toArray()));
        }
    }

    /**
     * Applies DTO changes to a stored device in order: schedule choice, description, address (with
     * licensing and optional rediscovery), then rescheduling. It then saves the device and
     * publishes a MODIFY event.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public Device updateDevice(@NonNull DeviceInDto deviceInDto) throws ServiceException {
        if (deviceInDto == null) {
            throw new NullPointerException("deviceInDto");
        }

        log.info("Updating device - '{}'", deviceInDto);

        // The earliest-created group supplies the license key for the address change and the
        // default schedule.
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        // get persisted device from database
        Device persistedDevice = deviceRepo.findById(deviceInDto.getId());
        if (persistedDevice == null) {
            throw new NotFoundException("Device not found");
        }

        // Stays null when the DTO carries no schedule id, which makes `reScheduleDeviceBackup`
        // leave the schedule untouched.
        Schedule newSchedule = null;

        Long scheduleId = deviceInDto.getScheduleId();

        // check for the schedule first
        if (scheduleId != null && scheduleId == -1) {
            // user selected 'use default schedule' option
            persistedDevice.setTrackDefaultSchedule(true);
            // A schedule id of -1 is the marker for "use default schedule" and resolves to the
            // group's current default.
            newSchedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(group);
        } else if (scheduleId != null) {
            persistedDevice.setTrackDefaultSchedule(false);

            // user selected custom schedule
            newSchedule = scheduleRepo.findById(scheduleId);
            if (newSchedule == null) {
                throw new NotFoundException(String.format("Schedule with id %d not found", scheduleId));
            }
        } // else no change in schedule

        // update device description
        persistedDevice.setDescription(deviceInDto.getDescription());

        // change device address but keep others device data untouched
        if (changeDeviceAddress(persistedDevice, deviceInDto.getAddress(), group)) {
            // Rediscovery runs only when the address actually changed and the group's settings ask
            // for discovery on address change.
            discoverDeviceAfterChangeIfConfigured(persistedDevice, group);
        }

        // change schedule after the address was changed
        reScheduleDeviceBackup(persistedDevice, newSchedule);

        // The saved instance returned by the repository replaces the local reference and is the
        // one published and returned.
        persistedDevice = deviceRepo.save(persistedDevice);

        eventPublisher.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.MODIFY, persistedDevice));

        return persistedDevice;
    }

    /**
     * Updates a stored device from a device object: description, address, owner (administrators
     * only), schedule, managed flag, bound credential and bound enable password. Discovery-service
     * schedules, device connections and rediscovery are kept in step with these changes, and a
     * MODIFY event is published at the end.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void updateDevice(@NonNull Device device, String newAddress, @NonNull Group group, String newOwnerName, SystemAccount origin) throws ServiceException {

        if (device == null) {
            throw new NullPointerException("device");
        }
        if (group == null) {
            throw new NullPointerException("group");
        }

        log.info("Updating device {}", device.getAddress());

        // get persisted device from database
        Device persistedDevice = deviceRepo.findDevice(device.getId());
        if (Objects.isNull(persistedDevice)) {
            throw new ServiceException("Device does not exists anymore");
        }

        persistedDevice.setDescription(device.getDescription());

        // change device address but keep others device data untouched
        if (changeDeviceAddress(persistedDevice, newAddress, group)) {
            discoverDeviceAfterChangeIfConfigured(persistedDevice, group);
        }

        // Ownership changes are applied only for an administrator origin; for anyone else the
        // owner name is ignored.
        if (Objects.nonNull(origin)
                && Role.ADMINISTRATOR == origin.getRole()) {

            Collection<SystemAccount> affectedAccounts = new HashSet<>();
            SystemAccount currentOwnerAccount = persistedDevice.getOwner();
            // The literal "None", like null, means no owner; any other name must match an existing
            // account or the update fails.
            SystemAccount newOwnerAccount = !Objects.isNull(newOwnerName) && !"None".equals(newOwnerName) ?
                    systemAccountRepo.findByUsername(newOwnerName) : null;

            if (Objects.nonNull(newOwnerName)
                    && !"None".equals(newOwnerName)
                    && Objects.isNull(newOwnerAccount)) {
                throw new ServiceException("Account with username " + newOwnerName + " does not exists");
            }

            // When the owner differs, both the previous and the new owner, whichever are non-null,
            // are notified through one `DeviceOwnerChangedEvent`.
            if (!Objects.equals(currentOwnerAccount, newOwnerAccount)) {
                persistedDevice.setOwner(newOwnerAccount);

                if (Objects.nonNull(currentOwnerAccount)) {
                    //Prev owner
                    affectedAccounts.add(currentOwnerAccount);
                }

                if (Objects.nonNull(newOwnerAccount)) {
                    //New owner
                    affectedAccounts.add(newOwnerAccount);
                }

                eventPublisher.publishEvent(DeviceOwnerChangedEvent.builder().affectedAccounts(affectedAccounts).build());
            }
        }

        final Schedule newSchedule;

        // The default-schedule flag on the incoming device decides whether the group default or
        // the device's own schedule becomes the target.
        if (device.getTrackDefaultSchedule()) {
            // user selected 'use default schedule' option
            persistedDevice.setTrackDefaultSchedule(true);
            newSchedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(group);
        } else {
            persistedDevice.setTrackDefaultSchedule(false);
            newSchedule = device.getSchedule();
        }

        Schedule currentSchedule = persistedDevice.getSchedule();
        // A null target schedule never counts as a change.
        boolean scheduleChanged = Objects.nonNull(newSchedule) && !newSchedule.equals(currentSchedule);
        // Example: stored managed=true and incoming managed=false give managedChanged=true; the
        // device is updated and its old schedule becomes a removal candidate below.
        boolean managedChanged = !Objects.equals(persistedDevice.isManaged(), device.isManaged());

        if (scheduleChanged) {
            persistedDevice.setSchedule(newSchedule);
        }

        if (managedChanged) {
            persistedDevice.setManaged(device.isManaged());
        }

        // The device's schedule is re-registered with the discovery/backup service only when the
        // device ends up managed and either its schedule or its managed flag changed.
        if (persistedDevice.isManaged() &&
                (scheduleChanged || managedChanged)) {
            discoveryBackupService.addSchedule(persistedDevice.getSchedule());
        }

        // The previous schedule is dropped from the discovery/backup service when no managed
        // device uses it any more, checked after a schedule change or after the device became
        // unmanaged.
        if (scheduleChanged || (managedChanged && !device.isManaged())) {

            int scheduleUsage = deviceRepo.countAllByScheduleAndManagedIsTrue(currentSchedule);

            if (scheduleUsage == 0) {
                log.debug("Removing schedule from 'Discovery backup service'. No used by any devices. {}", currentSchedule);
                discoveryBackupService.removeSchedule(currentSchedule);
            }
        }

        // Rediscovery-on-credential-removal is read from the earliest-created settings, not from
        // the group passed in.
        SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();

        boolean shouldRemoveDeviceConnection = false;

        // Update bound device credential
        boolean shouldRunDiscoveryCauseDcChanged = false;
        // A changed bound credential normally triggers rediscovery; clearing it while
        // rediscovery-on-removal is off instead deletes the device's connections and skips
        // rediscovery.
        if (Util.notEquals(persistedDevice.getBoundDeviceCredential(), device.getBoundDeviceCredential())) {
            log.info("Updating bound device credential to {}", device.getBoundDeviceCredential());
            persistedDevice.setBoundDeviceCredential(device.getBoundDeviceCredential());

            shouldRunDiscoveryCauseDcChanged = true;

            // Example: credential set to null and the setting off give
            // shouldRunDiscoveryCauseDcChanged=false and shouldRemoveDeviceConnection=true.
            if (Objects.isNull(persistedDevice.getBoundDeviceCredential())
                    && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                shouldRunDiscoveryCauseDcChanged = false;
                shouldRemoveDeviceConnection = true;
            }
        }

        // Update bound enable password
        boolean shouldRunDiscoveryCauseEpChanged = false;
        if (Util.notEquals(persistedDevice.getBoundEnablePassword(), device.getBoundEnablePassword())) {
            log.info("Updating bound enable password to {}", device.getBoundEnablePassword());
            persistedDevice.setBoundEnablePassword(device.getBoundEnablePassword());

            shouldRunDiscoveryCauseEpChanged = true;

            if (Objects.isNull(persistedDevice.getBoundEnablePassword())
                    && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                shouldRunDiscoveryCauseEpChanged = false;

                shouldRemoveDeviceConnection = true;
            }
        }

        // Connections are deleted if either the credential or the enable password was cleared
        // under that setting.
        if (shouldRemoveDeviceConnection) {
            deviceConnectionRepo.deleteAllByDevice(persistedDevice);
        }

        // One discovery request is sent even when both the credential and the enable password
        // changed.
        if (shouldRunDiscoveryCauseDcChanged || shouldRunDiscoveryCauseEpChanged) {
            discoveryBackupService.discover(Collections.singletonList(persistedDevice), null);
        }

        eventPublisher.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.MODIFY, persistedDevice));
    }

    /**
     * Bulk update under repeatable-read isolation. Each flag enables one kind of change, and only
     * the matching fields of each incoming device are copied to its stored copy. Schedule removals
     * and additions, connection deletion and rediscovery are gathered into sets and applied once
     * after the loop.
     */
    @Override
    @Transactional(isolation = Isolation.REPEATABLE_READ)
    public void updateDevices(@NonNull Collection<Device> updatedDevices, boolean updateSchedule, boolean updateDeviceCredentials, boolean updateEnablePassword, boolean updateManaged, String newOwnerName, boolean updateOwner, SystemAccount origin) throws ServiceException {

        if (updatedDevices == null) {
            throw new NullPointerException("updatedDevices");
        }

        log.info("Updating {} device(s)", updatedDevices.size());

        // Stored devices are loaded in one query and indexed by id so the loop can match incoming
        // devices without further lookups.
        Collection<Device> persistedDevices = deviceRepo.findDevices(updatedDevices);

        HashMap<Long, Device> persistedDeviceMap = new HashMap<>(persistedDevices.size());

        persistedDevices.forEach(persisted -> persistedDeviceMap.put(persisted.getId(), persisted));

        Collection<Device> unBoundedCredentialsOrEnablePassword = new HashSet<>();

        Collection<Schedule> removeScheduleCandidates = new HashSet<>();

        Collection<Schedule> addScheduleCandidates = new HashSet<>();

        Collection<Device> discoveryRequired = new HashSet<>(persistedDevices.size());

        int deviceNotFoundCount = 0;

        // The owner flag is kept only for an administrator origin, so other callers cannot change
        // owners even when they pass true.
        updateOwner = updateOwner && Objects.nonNull(origin) && Role.ADMINISTRATOR == origin.getRole();
        Collection<SystemAccount> affectedAccounts = new HashSet<>();
        // Resolved once for the whole batch; "None" or null means every updated device loses its
        // owner.
        SystemAccount newOwnerAccount = !Objects.isNull(newOwnerName) && !"None".equals(newOwnerName) ? systemAccountRepo.findByUsername(newOwnerName) : null;

        if (Objects.nonNull(newOwnerName)
                && !"None".equals(newOwnerName)
                && Objects.isNull(newOwnerAccount)) {
            throw new ServiceException("Account with username " + newOwnerName + " does not exists");
        }

        if (updateOwner && Objects.nonNull(newOwnerAccount)) {
            //New owner
            affectedAccounts.add(newOwnerAccount);
        }

        // Rediscovery-on-credential-removal comes from the earliest-created settings and applies
        // to the whole batch.
        SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();

        for (Device device : updatedDevices) {
            log.debug("Updating device with address {}", device.getAddress());

            Device persistedDevice = persistedDeviceMap.get(device.getId());

            // Ids missing from the database are counted and skipped rather than failing the whole
            // batch.
            if (Objects.isNull(persistedDevice)) {
                deviceNotFoundCount++;
                log.debug("Unable to update device {}. Not found in database", device);
                continue;
            }

            // Without a schedule update, flipping the managed flag alone queues the current
            // schedule for addition (now managed) or usage-checked removal (now unmanaged).
            if (updateManaged) {
                persistedDevice.setManaged(device.isManaged());

                if (!updateSchedule) {
                    if (persistedDevice.isManaged()) {
                        addScheduleCandidates.add(persistedDevice.getSchedule());
                    } else {
                        removeScheduleCandidates.add(persistedDevice.getSchedule());
                    }
                }
            }

            // The default-tracking flag and the schedule are compared and copied independently;
            // the schedule is not resolved from the group default here.
            if (updateSchedule) {

                if (!Objects.equals(device.getTrackDefaultSchedule(), persistedDevice.getTrackDefaultSchedule())) {
                    log.debug("Setting trackDefaultSchedule to {}", device.getTrackDefaultSchedule());
                    persistedDevice.setTrackDefaultSchedule(device.getTrackDefaultSchedule());
                }

                // On a schedule change the old schedule is always a removal candidate, while the
                // new one is registered only if the device is managed at this point.
                if (!Objects.equals(device.getSchedule(), persistedDevice.getSchedule())) {
                    log.debug("Updating schedule to {}", device.getSchedule());

                    removeScheduleCandidates.add(persistedDevice.getSchedule());

                    if (persistedDevice.isManaged()) {
                        addScheduleCandidates.add(device.getSchedule());
                    }

                    persistedDevice.setSchedule(device.getSchedule());
                }
            }

            // A changed bound credential queues the device for rediscovery; if it was cleared and
            // rediscovery-on-removal is off, the device is moved to the connection-deletion set
            // instead.
            if (updateDeviceCredentials &&
                    !Objects.equals(device.getBoundDeviceCredential(), persistedDevice.getBoundDeviceCredential())) {
                log.debug("Updating bound device credentials to {}", device.getBoundDeviceCredential());

                persistedDevice.setBoundDeviceCredential(device.getBoundDeviceCredential());

                discoveryRequired.add(persistedDevice);

                if (Objects.isNull(persistedDevice.getBoundDeviceCredential())
                        && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                    discoveryRequired.remove(persistedDevice);
                    unBoundedCredentialsOrEnablePassword.add(persistedDevice);
                }
            }

            // The enable password is copied whenever it changed; its rediscovery and
            // connection-deletion decisions are made only if the credential step did not already
            // queue this device.
            if (updateEnablePassword &&
                    !Objects.equals(device.getBoundEnablePassword(), persistedDevice.getBoundEnablePassword())) {
                log.debug("Updating bound enable password to {}", device.getBoundEnablePassword());

                persistedDevice.setBoundEnablePassword(device.getBoundEnablePassword());

                // Example: credential and enable password both changed and both non-null queue the
                // device once; if the credential step already queued it, a cleared enable password
                // does not move it to connection deletion.
                if (!discoveryRequired.contains(persistedDevice)) {
                    discoveryRequired.add(persistedDevice);

                    if (Objects.isNull(persistedDevice.getBoundEnablePassword())
                            && !systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                        discoveryRequired.remove(persistedDevice);
                        unBoundedCredentialsOrEnablePassword.add(persistedDevice);
                    }
                }
            }

            // The previous owner is recorded for notification only when the owner actually changes
            // for this device.
            SystemAccount currentOwnerAccount = persistedDevice.getOwner();
            if (updateOwner && !Objects.equals(currentOwnerAccount, newOwnerAccount)) {
                //Prev owner
                affectedAccounts.add(persistedDevice.getOwner());
                //New owner
                persistedDevice.setOwner(newOwnerAccount);
            }
        }

        // A single ownership event covers every account affected across the batch, including the
        // new owner added before the loop.
        if (affectedAccounts.size() > 0) {
            eventPublisher.publishEvent(DeviceOwnerChangedEvent.builder().affectedAccounts(affectedAccounts).build());
        }

        log.debug("{} of {} devices not found in database, thus update was skipped", deviceNotFoundCount, updatedDevices.size());

        // Removal candidates are dropped from the discovery/backup service only when no managed
        // device still uses them.
        for (Schedule schedule : removeScheduleCandidates) {

            int scheduleUsage = deviceRepo.countAllByScheduleAndManagedIsTrue(schedule);

            if (scheduleUsage == 0) {
                log.debug("Removing schedule from 'Discovery backup service'. No used by any devices. {}", schedule);
                discoveryBackupService.removeSchedule(schedule);
            }
        }

        // Additions run after removals, so a schedule that is both a removal and an addition
        // candidate ends up registered.
        for (Schedule schedule : addScheduleCandidates) {
            log.debug("Adding schedule {}", schedule);
            discoveryBackupService.addSchedule(schedule);
        }

        // Connections of all devices whose credential or enable password was cleared are deleted
        // in one repository call.
        if (!unBoundedCredentialsOrEnablePassword.isEmpty()) {
            deviceConnectionRepo.deleteAllByDeviceIsIn(unBoundedCredentialsOrEnablePassword);
        }

        // Every device needing rediscovery goes out in a single discovery request.
        if (!discoveryRequired.isEmpty()) {
            discoveryBackupService.discover(discoveryRequired, null);
        }

        // The MODIFY event carries all loaded stored devices, including ones whose fields did not
        // change.
        eventPublisher.publishEvent(new EntitySetChangeEvent(Device.class, EntitySetOperation.MODIFY, persistedDevices));
    }

    /**
     * Switches the device to a new schedule when one is given and differs from the current one.
     * The old schedule is removed from the discovery/backup service when the device count for it
     * is zero, and the new one is then registered.
     */
    private void reScheduleDeviceBackup(@NonNull Device device, Schedule newSchedule) {
        if (device == null) {
            throw new NullPointerException("device");
        }

        Schedule currentSchedule = device.getSchedule();

        // If new schedule is provided and it differs from current schedule, update device schedule
        if (newSchedule != null && !newSchedule.equals(currentSchedule)) {
            device.setSchedule(newSchedule);

            // Unlike the managed-only counts in the other update paths, this counts every device
            // on the old schedule.
            int scheduleUsage = deviceRepo.countBySchedule(currentSchedule);
            if (scheduleUsage == 0) {
                log.debug("Removing schedule from 'Discovery backup service'. No used by any devices. {}", currentSchedule);
                discoveryBackupService.removeSchedule(currentSchedule);
            }

            // Registered after any removal, so a schedule that is removed and re-added ends up
            // present.
            discoveryBackupService.addSchedule(device.getSchedule());
        }
    }

    /**
     * Starts discovery of a single device only when the group's settings enable discovery on
     * address change.
     */
    private void discoverDeviceAfterChangeIfConfigured(@NonNull Device device, @NonNull Group group) {
        if (device == null) {
            throw new NullPointerException("device");
        }
        if (group == null) {
            throw new NullPointerException("group");
        }

        SystemSettings settings = systemSettingsRepo.findByGroup(group);
        if (settings.isDiscoverOnAddressChange()) {
            discoveryBackupService.discover(Collections.singleton(device), null);
        }
    }

    /**
     * Changes the device address after licensing approval and returns true only when the address
     * actually changed. A null or identical address returns false without contacting licensing; a
     * local duplicate or a licensing denial raises `ServiceException` and leaves the device
     * untouched.
     */
    private boolean changeDeviceAddress(@NonNull Device device, String newAddress, @NonNull Group group) throws ServiceException {
        if (device == null) {
            throw new NullPointerException("device");
        }
        if (group == null) {
            throw new NullPointerException("group");
        }

        String currentAddress = device.getAddress();

        // if address is provided and it is not same as current address, do address update
        if (newAddress != null && !currentAddress.equals(newAddress)) {

            log.info("Changing address from '{}' to '{}'", currentAddress, newAddress);

            // validate address is not used by other device
            if (deviceRepo.countByAddress(newAddress) > 0) {
                // The duplicate check covers every stored device with that address, before any
                // licensing call is made.
                log.warn("Device with new address already exists in database");
                throw new ServiceException("New address already used");
            }

            // update device address in license service
            ChangeResponse response;

            // The lock covers only the licensing call; it is released in `finally` before the
            // response is examined.
            try {
                lock.beforeOperation(group.getLicenseKey());
                response = licensingClient.deviceChange(
                        group.getLicenseKey(),
                        currentAddress,
                        newAddress);
            } catch (LicensingException e) {
                log.warn("Failed to change address - " + e.getMessage());
                throw new ServiceException(e.getMessage(), e);
            } finally {
                lock.afterOperation(group.getLicenseKey());
            }

            // Each denial reason maps to a message; anything other than not-found or
            // already-exists becomes a generic retryable error.
            if (response.getApprovalCode().equals(ApprovalCode.DENIED)) {
                switch (response.getDenialReason()) {
                    case ADDRESS_NOT_FOUND:
                        throw new ServiceException("Device does not exists anymore");
                    case ADDRESS_ALREADY_EXISTS:
                        throw new ServiceException("New address already used");
                    default:
                        throw new ServiceException("Failed to update device. Try again, please.");
                }
            }

            // new address successfully stored in licensing service, can be now changed locally
            device.setAddress(newAddress);

            // The caller uses this true result to decide whether to rediscover the device.
            return true;
        }

        return false;
    }

    /**
     * Counts the devices of the given group through the repository.
     */
    @Override
    public long countDevices(@NonNull Group group) {
        if (group == null) {
            throw new NullPointerException("group");
        }

        log.debug("Getting device count");

        return deviceRepo.countDevices(group);
    }

    /**
     * Returns the device with that id as the repository's `findDevice` loads it.
     */
    @Override
    public Device getDevice(@NonNull Long id) {
        if (id == null) {
            throw new NullPointerException("id");
        }

        log.debug("Getting device {}", id);

        return deviceRepo.findDevice(id);
    }

    /**
     * Reloads the given devices by their ids; the debug line lists those ids.
     */
    @Override
    public Collection<Device> getDevices(@NonNull Collection<Device> devices) {
        if (devices == null) {
            throw new NullPointerException("devices");
        }

        log.debug("Getting device(s) {}", Arrays.toString(Util.toIds(devices).toArray()));

        return deviceRepo.findDevices(devices);
    }

    /**
     * Pages devices visible to the account by tag and owner; a non-empty search text is converted
     * by `DbUtils.toSearchString` and matched against all attributes.
     */
    @Override
    public List<Device> pageDevicesByAllAttributes(@NonNull SystemAccount account, String searchText, @NonNull Pageable pageable) {
        if (account == null) {
            throw new NullPointerException("account");
        }
        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        // Null and empty search text both fall back to the unfiltered tag-and-owner query.
        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.pageDevicesByTagAndByOwner(account, pageable);
        } else {
            return deviceRepo.pageDevicesByTagAndByOwnerAndByAllAttributes(account, DbUtils.toSearchString(searchText), pageable);
        }
    }

    /**
     * Count counterpart of `pageDevicesByAllAttributes`, using the same empty-text fallback, so
     * the page and the total agree.
     */
    @Override
    public int countDevicesByAllAttributes(@NonNull SystemAccount account, String searchText) {
        if (account == null) {
            throw new NullPointerException("account");
        }

        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.countDevicesByTagAndByOwner(account);
        } else {
            return deviceRepo.countDevicesByTagAndByOwnerAndByAllAttributes(account, DbUtils.toSearchString(searchText));
        }
    }

    /**
     * Same as the all-attributes paging, but a non-empty search text is matched with the
     * three-attribute repository query.
     */
    @Override
    public List<Device> pageDevicesByThreeAttributes(@NonNull SystemAccount account, String searchText, @NonNull Pageable pageable) {
        if (account == null) {
            throw new NullPointerException("account");
        }
        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.pageDevicesByTagAndByOwner(account, pageable);
        } else {
            return deviceRepo.pageDevicesByTagAndByOwnerAndByThreeAttributes(account, DbUtils.toSearchString(searchText), pageable);
        }
    }

    /**
     * Count counterpart of `pageDevicesByThreeAttributes`, with the same fallback for null or
     * empty text.
     */
    @Override
    public int countDevicesByThreeAttributes(@NonNull SystemAccount account, String searchText) {
        if (account == null) {
            throw new NullPointerException("account");
        }

        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.countDevicesByTagAndByOwner(account);
        } else {
            return deviceRepo.countDevicesByTagAndOwnerAndThreeAttributes(account, DbUtils.toSearchString(searchText));
        }
    }

    /**
     * Pages devices that use the given schedule and are visible to the account.
     */
    @Override
    public List<Device> pageDevices(@NonNull Schedule schedule, @NonNull SystemAccount account, @NonNull Pageable pageable) {
        if (schedule == null) {
            throw new NullPointerException("schedule");
        }
        if (account == null) {
            throw new NullPointerException("account");
        }
        if (pageable == null) {
            throw new NullPointerException("pageable");
        }
        return deviceRepo.pageDevices(schedule, account, pageable);
    }

    /**
     * Counts devices that use the given schedule and are visible to the account, matching
     * `pageDevices`.
     */
    @Override
    public int countDevices(@NonNull Schedule schedule, @NonNull SystemAccount account) {
        if (schedule == null) {
            throw new NullPointerException("schedule");
        }
        if (account == null) {
            throw new NullPointerException("account");
        }
        return deviceRepo.countDevices(schedule, account);
    }

    /**
     * Builds a `DeviceInfo` view of the stored device, with schedule, flags, owner name ("None"
     * when unowned), bound credential and enable password, and one connector info per device
     * connection. Returns null when the device no longer exists.
     */
    @Override
    @Transactional(readOnly = true)
    public DeviceInfo getDeviceInfo(@NonNull Device device) {
        if (device == null) {
            throw new NullPointerException("device");
        }

        log.debug("Getting info for device with ID {}", device.getId());
        // The argument is used only for its id; all data comes from the freshly loaded device.
        device = deviceRepo.getById(device.getId());

        if (Objects.isNull(device)) {
            log.debug("Device not found");
            return null;
        }

        DeviceInfo.DeviceInfoBuilder deviceInfoBuilder = DeviceInfo.builder()
                .deviceId(device.getId())
                .createTime(device.getCreateTime())
                .address(device.getAddress())
                .description(device.getDescription())
                .schedule(device.getSchedule())
                .hasEnableMode(device.isHasEnableMode())
                .manage(device.isManaged())
                .owner(Objects.isNull(device.getOwner()) ? "None" : device.getOwner().getUsername());

        // A bound credential yields its own connector info only while the device has no
        // connections; otherwise the connection entries below describe it.
        if (Objects.nonNull(device.getBoundDeviceCredential())) {
            deviceInfoBuilder.boundCredential(true);

            if (device.getDeviceConnections().isEmpty()) {
                deviceInfoBuilder.connectorInfo(ConnectorInfo.builder()
                        .username(device.getBoundDeviceCredential().getUsername())
                        .password(device.getBoundDeviceCredential().getPassword())
                        .sshKey(device.getBoundDeviceCredential().getSshKey())
                        .securedPassword(device.getBoundDeviceCredential().isSecured())
                        .build());
            }
        }

        // The bound enable password is set first; the connection loop below sets the enable
        // password on the builder again for each connection that has one.
        if (Objects.nonNull(device.getBoundEnablePassword())) {
            deviceInfoBuilder.boundEnablePassword(true);

            deviceInfoBuilder.enablePassword(device.getBoundEnablePassword().getPassword());
            deviceInfoBuilder.securedEnablePassword(device.getBoundEnablePassword().isSecured());
        }

        // Each connection contributes its connector type, port and the credential stored on that
        // connection.
        device.getDeviceConnections().forEach(deviceConnection -> {

            final ConnectorInfo.ConnectorInfoBuilder connectorInfoBuilder = ConnectorInfo.builder()
                    .type(deviceConnection.getConnectorConfig().getType())
                    .port(deviceConnection.getPort().getPort())
                    .username(deviceConnection.getDeviceCredential().getUsername())
                    .password(deviceConnection.getDeviceCredential().getPassword())
                    .securedPassword(deviceConnection.getDeviceCredential().isSecured())
                    .sshKey(deviceConnection.getDeviceCredential().getSshKey());

            // Example: a bound enable password and one connection with its own enable password
            // call the builder's enable-password setter twice, the connection's value last.
            if (Objects.nonNull(deviceConnection.getEnablePassword())) {
                deviceInfoBuilder.enablePassword(deviceConnection.getEnablePassword().getPassword());
                deviceInfoBuilder.securedEnablePassword(deviceConnection.getEnablePassword().isSecured());
            }

            deviceInfoBuilder.connectorInfo(connectorInfoBuilder.build());
        });

        return deviceInfoBuilder.build();
    }

    /**
     * Counts all backups belonging to the group's devices, looked up by group id.
     */
    @Override
    public long getDevicesBackupsCount(@NonNull Group group) {
        if (group == null) {
            throw new NullPointerException("group");
        }

        return backupRepo.countByGroupId(group.getId());
    }

    /**
     * Pages backups belonging to any of the given devices.
     */
    @Override
    public List<Backup> pageBackupsByDevices(@NonNull Iterable<Device> devices, @NonNull Pageable pageable) {
        if (devices == null) {
            throw new NullPointerException("devices");
        }

        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        return backupRepo.findByDeviceIsIn(devices, pageable);
    }

    /**
     * Counts backups belonging to any of the given devices, matching `pageBackupsByDevices`.
     */
    @Override
    public int countBackupsByDevices(@NonNull Iterable<Device> devices) {
        if (devices == null) {
            throw new NullPointerException("devices");
        }
        return backupRepo.countBackupsByDeviceIsIn(devices);
    }

    /**
     * Loads one device by id with the requested attributes.
     */
    @Override
    public Device getDeviceById(@NonNull Long deviceId, @NonNull Collection<String> attributes) {
        if (deviceId == null) {
            throw new NullPointerException("deviceId");
        }
        if (attributes == null) {
            throw new NullPointerException("attributes");
        }

        return deviceRepo.findById(deviceId, attributes);
    }

    /**
     * Pages all devices with the requested attributes.
     */
    @Override
    public Page<Device> getDevices(@NonNull Collection<String> attributes, @NonNull Pageable pageable) {
        if (attributes == null) {
            throw new NullPointerException("attributes");
        }
        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        return deviceRepo.findAll(attributes, pageable);
    }

    /**
     * Pages backups of one device, newest first, after checking that the device exists.
     */
    @Override
    @Transactional(readOnly = true, rollbackFor = ServiceException.class)
    public Page<Backup> findAllBackupsByDeviceId(@NonNull Long deviceId, @NonNull Pageable pageable) throws NotFoundException {
        if (deviceId == null) {
            throw new NullPointerException("deviceId");
        }
        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        log.info("Getting all backups of device {}", deviceId);

        // The existence check separates an unknown device (`NotFoundException`) from a device that
        // simply has no backups (an empty page).
        if (!deviceRepo.exists(deviceId)) {
            throw new NotFoundException(String.format("Device with id %d not found", deviceId));
        }

        return backupRepo.findAllByDevice_IdAndOrderByCreateTimeDesc(deviceId, pageable);
    }

    /**
     * Returns the newest backup of one device after checking that the device exists.
     */
    @Override
    public Backup findLatestDeviceBackup(@NonNull Long deviceId) throws NotFoundException {
        if (deviceId == null) {
            throw new NullPointerException("deviceId");
        }

        log.info("Getting latest backup of device {}", deviceId);

        if (!deviceRepo.exists(deviceId)) {
            throw new NotFoundException(String.format("Device with id %d not found", deviceId));
        }

        return backupRepo.findFirstByDevice_IdOrderByCreateTimeDesc(deviceId);
    }

    /**
     * Pages the latest backups of all devices, as the repository's `findLatestBackups` query
     * defines them.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<Backup> findLatestDevicesBackups(@NonNull Pageable pageable) {
        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        log.info("Getting latest backups of all devices");

        return backupRepo.findLatestBackups(pageable);
    }

    /**
     * Pages the latest backups of the given devices; if any id is unknown, the call throws and
     * lists those ids instead.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<Backup> findLatestDevicesBackups(@NonNull Collection<Long> deviceIds, @NonNull Pageable pageable) throws NotFoundException {
        if (deviceIds == null) {
            throw new NullPointerException("deviceIds");
        }
        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        log.info("Getting latest backups of {} devices", deviceIds.size());

        // Returns the subset of ids that exist and is used as the filter for the backup query.
        List<Long> verifiedDeviceIds = deviceRepo.exists(deviceIds);

        // Check that all devices exist
        deviceIds.removeAll(verifiedDeviceIds);

        // Removing the verified ids from the caller's collection leaves only unknown ones;
        // example: [1,2,3] with [1,3] verified leaves [2] and throws.
        if (!deviceIds.isEmpty()) {
            String message = "Devices not found " + ArrayUtils.toString(deviceIds.toArray());
            throw new NotFoundException(message);
        }

        return backupRepo.findLatestBackups(verifiedDeviceIds, pageable);
    }

    /**
     * Loads a device by address with the requested attributes in a read-only transaction.
     */
    @Override
    @Transactional(readOnly = true)
    public Device getDevice(@NonNull String address, @NonNull Collection<String> attr) {
        if (address == null) {
            throw new NullPointerException("address");
        }

        if (attr == null) {
            throw new NullPointerException("attr");
        }

        return deviceRepo.findByAddress(address, attr);
    }

    /**
     * Pages devices matching the description with the requested attributes; the arguments are
     * passed to the repository as they are.
     */
    @Override
    @Transactional(readOnly = true)
    public Page<Device> getDevicesByDescription(String description, Collection<String> attrs, Pageable pageable) {
        return deviceRepo.findByDescription(description, attrs, pageable);
    }

    /**
     * Lombok generates `PrivateDeviceServiceImplBuilder` over this package-private constructor,
     * which simply stores each collaborator.
     */
    @Builder(builderClassName = "PrivateDeviceServiceImplBuilder")
    PrivateDeviceServiceImpl(ApplicationEventPublisher eventPublisher,
                             DiscoveryBackupService discoveryBackupService,
                             LicensingClient licensingClient,
                             LicenseOperationLock lock,
                             DeviceRepository deviceRepo,
                             BackupRepository backupRepo,
                             ScheduleRepository scheduleRepo,
                             SystemSettingsRepository systemSettingsRepo,
                             GroupRepository groupRepo,
                             ImportHistoryJobRepository importJobRepo,
                             SystemAccountRepository systemAccountRepo,
                             DeviceConnectionRepository deviceConnectionRepo,
                             NetworkScanHistoryRepository scanHistoryRepo) {

        this.eventPublisher = eventPublisher;
        this.discoveryBackupService = discoveryBackupService;
        this.licensingClient = licensingClient;
        this.lock = lock;
        this.deviceRepo = deviceRepo;
        this.backupRepo = backupRepo;
        this.scheduleRepo = scheduleRepo;
        this.systemSettingsRepo = systemSettingsRepo;
        this.groupRepo = groupRepo;
        this.importJobRepo = importJobRepo;
        this.systemAccountRepo = systemAccountRepo;
        this.deviceConnectionRepo = deviceConnectionRepo;
        this.scanHistoryRepo = scanHistoryRepo;
    }

    /**
     * Per-scan tally of addition outcomes and the latest failure message. Atomic counters and a
     * volatile message let updates made on different threads be seen without locking.
     */
    @ToString
    private class OngoingDeviceAdditionState {

        /**
         * Incremented once for each scanned device added without error.
         */
        private AtomicInteger succeed = new AtomicInteger();
        private AtomicInteger failed = new AtomicInteger();
        private AtomicInteger duplicated = new AtomicInteger();
        /**
         * Overwritten by each non-duplicate failure, so only the most recent failure message is
         * kept.
         */
        @Getter
        @Setter
        private volatile String errorMessage;

        /**
         * True once at least one addition failed; the finish handler uses it to choose between a
         * failed and a successful import event.
         */
        public boolean isFailed() {
            return failed.get() > 0;
        }

        void incrementFailed() {
            this.failed.incrementAndGet();
        }

        int getFailedCount() {
            return failed.get();
        }

        void incrementSucceed() {
            this.succeed.incrementAndGet();
        }

        int getSucceedCount() {
            return succeed.get();
        }

        void incrementDuplicated() {
            this.duplicated.incrementAndGet();
        }

        int getDuplicatedCount() {
            return duplicated.get();
        }
    }
}
