/*
 * Manages network scan configurations for a group and turns scanned devices into real devices.
 * Create, update and remove save configs through the repository, keep the internal scan service's
 * schedule registration in step (a schedule is added when used and removed only once no stored
 * config refers to it), and publish an entity change event after each change. Scan start and stop
 * reload the config by id and delegate to the internal scan service, and listing pairs configs
 * with their current scan states. Adding scanned devices asks the licensing client to approve
 * their addresses, builds devices only for approved ones and syncs them into the oldest group.
 */
package net.dravevan.service.priv.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.ConnectorDisabledException;
import net.dravevan.business.core.InternalNetworkScanService;
import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.NetworkScanConfigRepository;
import net.dravevan.business.database.repository.ScannedDeviceRepository;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.business.sync.CreateNonExistingDevicePolicy;
import net.dravevan.business.sync.DevicesSyncResult;
import net.dravevan.business.sync.DevicesSyncer;
import net.dravevan.business.sync.SyncException;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.dto.ScannedDevicesAdditionResult;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.ScannedDevice;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateNetworkScanService;
import net.dravevan.ui.DravevanUser;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntityOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

import software.pritanor.licensing_dto.dravevan.ApprovalCode;
import software.pritanor.licensing_dto.dravevan.ApprovalDenialReason;
import software.pritanor.licensing_dto.dravevan.addition.AdditionResponse;

/**
 * Lombok's builder and package-private all-args constructor supply every collaborator, including
 * userInfo. userInfo is also marked for autowiring and gives log context and the account used when
 * syncing devices.
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class PrivateNetworkScanServiceImpl implements PrivateNetworkScanService {

    private ApplicationEventPublisher eventPublisher;

    private ScanTargetsCalculator scanTargetsCalculator;

    private DevicesSyncer devicesSyncer;

    private LicensingClient licensingClient;

    private InternalNetworkScanService internalNetworkScanService;

    private NetworkScanConfigRepository networkScanConfigRepo;
    private ScannedDeviceRepository scannedDeviceRepo;

    private GroupRepository groupRepo;

    @Autowired
    DravevanUser userInfo;

    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public NetworkScanConfig createNetworkScanConfig(@NonNull NetworkScanConfig config, @NonNull Group group) throws ServiceException {
        try {
            log.trace("[createNetworkScanConfig] Creating network scan config. {}. {}", config, userInfo);

            // This check runs only when assertions are enabled, and its AssertionError is an
            // Error, so it escapes the catch below instead of becoming a ServiceException.
            assert config.getId() == null;
            config.setGroup(group);
            NetworkScanConfig savedConfig = networkScanConfigRepo.save(config);

            // The schedule is read from the saved config, and a config without a schedule
            // registers nothing.
            if (Objects.nonNull(savedConfig.getSchedule())) {
                internalNetworkScanService.addSchedule(savedConfig.getSchedule());
            }

            log.info("[createNetworkScanConfig] Network scan config created. {}. {}", savedConfig, userInfo);

            eventPublisher.publishEvent(new EntityChangeEvent(EntityOperation.ADD, savedConfig, NetworkScanConfig.class));

            return savedConfig;
        } catch (final Exception ex) {
            log.warn("[createNetworkScanConfig] Failed to create network scan config. {}. Reason = {}. {}", config, ex.getMessage(), userInfo);
            // Every failure is rethrown as a ServiceException carrying only the message, which is
            // the type the transaction is set to roll back on.
            throw new ServiceException(ex.getMessage());
        }
    }

    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public NetworkScanConfig updateNetworkScanConfig(@NonNull NetworkScanConfig config) throws ServiceException {
        try {
            log.trace("[updateNetworkScanConfig] Updating network scan config. {}. {}", config, userInfo);

            // The stored copy supplies the old schedule to compare against. If the id is not
            // found, savedConfig is null, and the exception on the next line is turned into a
            // ServiceException by the catch.
            NetworkScanConfig savedConfig = networkScanConfigRepo.findOne(config.getId());

            if (Util.notEquals(savedConfig.getSchedule(), config.getSchedule())) {

                // drop the old schedule only when no other config still uses it
                if (Objects.nonNull(savedConfig.getSchedule()) && networkScanConfigRepo.countAllBySchedule(savedConfig.getSchedule()) == 1) {
                    // The count is taken before the save below, so this config's stored row still
                    // holds the old schedule and is included. A count of 1 means it is the last
                    // user. With two configs on schedule S the count is 2, so S stays registered.
                    internalNetworkScanService.removeSchedule(savedConfig.getSchedule());
                }

                if (Objects.nonNull(config.getSchedule())) {
                    internalNetworkScanService.addSchedule(config.getSchedule());
                }

            }

            config.onPrePersist();
            NetworkScanConfig updatedConfig = networkScanConfigRepo.save(config);
            updatedConfig.onPostLoad();

            log.info("[updateNetworkScanConfig] Network scan config updated. {}. {}", updatedConfig, userInfo);

            eventPublisher.publishEvent(new EntityChangeEvent(EntityOperation.MODIFY, updatedConfig, NetworkScanConfig.class));

            return updatedConfig;
        } catch (final Exception ex) {
            log.warn("[createNetworkScanConfig] Failed to update network scan config. {}. Reason = {}. {}", config, ex.getMessage(), userInfo);
            throw new ServiceException(ex.getMessage());
        }
    }

    @Transactional(rollbackFor = ServiceException.class)
    @Override
    public void removeNetworkScanConfig(@NonNull NetworkScanConfig config) throws ServiceException {
        try {
            log.trace("[removeNetworkScanConfig] Removing network scan config. {}. {}", config, userInfo);
            scannedDeviceRepo.deleteAll(config);
            networkScanConfigRepo.delete(config);

            // The count is taken after the delete, so 0 means no remaining config uses the
            // schedule. This is why the threshold is 0 here but 1 in the update path.
            if (Objects.nonNull(config.getSchedule()) && networkScanConfigRepo.countAllBySchedule(config.getSchedule()) == 0) {
                internalNetworkScanService.removeSchedule(config.getSchedule());
            }

            log.info("[removeNetworkScanConfig] Network scan config removed. {}. {}", config, userInfo);

            // The event carries the caller's object, which no longer exists in the repository.
            eventPublisher.publishEvent(new EntityChangeEvent(EntityOperation.REMOVE, config, NetworkScanConfig.class));
        } catch (final Exception ex) {
            log.warn("[removeNetworkScanConfig] Failed to remove network scan config. {}. Reason = {}. {}", config, ex.getMessage(), userInfo);
            throw new ServiceException(ex.getMessage());
        }
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public NetworkScanConfig cloneNetworkScanConfig(@NonNull NetworkScanConfig config, @NonNull String generatedCloneName) throws ServiceException {
        try {
            // The clone is built from the stored state, not from the caller's possibly modified
            // object.
            NetworkScanConfig scanConfig = networkScanConfigRepo.findOne(config.getId());

            if (Objects.isNull(scanConfig)) {
                log.info("Couldn't clone '{}' network scan config. Config not found.", config.getName());

                throw new NotFoundException("Network scan config not found");
            }

            // The copy gets a null id and create time, the caller's name, no last scan time and an
            // empty scanned-device set. This makes save insert it as a new config with no scan
            // history.
            NetworkScanConfig clone = scanConfig.copy();
            clone.setId(null);
            clone.setCreateTime(null);
            clone.setName(generatedCloneName);
            clone.setLastScanTimestamp(null);
            clone.setScannedDevices(new HashSet<>());

            final NetworkScanConfig savedConfig = networkScanConfigRepo.save(clone);

            log.info("Network scan config '{}' has been cloned. Clone name - '{}'", config.getName(), generatedCloneName);

            eventPublisher.publishEvent(new EntityChangeEvent(EntityOperation.ADD, savedConfig, NetworkScanConfig.class));

            return savedConfig;
        } catch (final Exception ex) {
            // A not-found error reaches the caller unchanged so it stays distinguishable. Any
            // other failure is wrapped with its cause kept, unlike the other methods here.
            if (ex instanceof NotFoundException) {
                throw ex;
            }

            log.info("Failed to clone '{}' network scan config. Reason = {}.", config.getName(), ex.getMessage());

            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Being async, this runs apart from the caller's thread. Its outcome arrives through the
     * returned future: null on success or when the config is missing, and an execution failure
     * when the connector is disabled.
     */
    @Transactional
    @Override
    @Async
    public ListenableFuture<Void> runScan(@NonNull NetworkScanConfig config) {
        log.trace("[runScan] Running network scan. {}. {}", config, userInfo);

        // The parameter is replaced by the stored config, so the scan uses persisted subnets and
        // settings.
        config = networkScanConfigRepo.findOne(config.getId());

        if (Objects.isNull(config)) {
            log.warn("Config does not exists");

            return AsyncResult.forValue(null);
        }

        final boolean isValid = scanTargetsCalculator.validateScanTargets(config.getSubnets());

        // An invalid target set is only logged, and the scan below still runs.
        if (!isValid) {
            log.warn("Invalid scan targets");
        }

        try {
            internalNetworkScanService.runScan(config);
        } catch (ConnectorDisabledException e) {
            // Whoever calls get() on the future receives this exception wrapped in an
            // ExecutionException.
            return AsyncResult.forExecutionException(e);
        }

        return AsyncResult.forValue(null);
    }

    @Transactional
    @Override
    public boolean stopScan(@NonNull NetworkScanConfig config) {
        log.trace("[stopScan] Stopping network scan. {}. {}", config, userInfo);

        config = networkScanConfigRepo.findOne(config.getId());

        if (Objects.isNull(config)) {
            log.warn("Config does not exists");

            return false;
        }

        // The result is whatever the internal service reports about interrupting the scan. A
        // missing config also yields false, so false alone does not tell the two cases apart.
        final boolean interrupted = internalNetworkScanService.stopScan(config);

        return interrupted;
    }

    @Override
    public Tuple<Set<NetworkScanConfig>, Set<NetworkScanState>> getNetworkScanConfigs(@NonNull Group group) {
        Set<NetworkScanConfig> scanConfigs = networkScanConfigRepo.findAllByGroup(group);

        Set<NetworkScanState> scanStates = new HashSet<>(scanConfigs.size());

        // Only configs with a non-null state add an entry. So three configs where just one has a
        // state give a tuple of three configs and one state.
        scanConfigs.forEach(config -> {
            NetworkScanState state = internalNetworkScanService.getScanState(config);

            if (Objects.nonNull(state)) {
                scanStates.add(state);
            }
        });

        return new Tuple<>(scanConfigs, scanStates);
    }

    @Override
    public List<ScannedDevice> pageScannedDevices(@NonNull NetworkScanConfig config, String searchText, @NonNull Pageable pageable) {
        // Null or empty text selects the unfiltered query. Any other text, even whitespace, is
        // converted by DbUtils.toSearchString and used as a filter.
        if (searchText == null || searchText.isEmpty()) {
            return scannedDeviceRepo.pageScannedDevices(config, pageable);
        } else {
            final String search = DbUtils.toSearchString(searchText);
            return scannedDeviceRepo.pageScannedDevices(config, search, pageable);
        }
    }

    @Override
    public int countScannedDevices(@NonNull NetworkScanConfig config, String searchText) {
        // Same branching as pageScannedDevices, so a count matches the pages returned for the same
        // search text.
        if (searchText == null || searchText.isEmpty()) {
            return scannedDeviceRepo.countScannedDevices(config);
        } else {
            final String search = DbUtils.toSearchString(searchText);
            return scannedDeviceRepo.countScannedDevices(config, search);
        }
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public ScannedDevicesAdditionResult addScannedDevices(@NonNull List<ScannedDevice> scannedDevices) throws ServiceException {

        log.info("Adding {} scanned device(s)", scannedDevices.size());

        // The set collapses repeated addresses, so the licensing request lists each address once.
        Set<String> addresses = new HashSet<>(scannedDevices.size());
        scannedDevices.parallelStream().forEach(scannedDevice -> addresses.add(scannedDevice.getAddress()));

        // The group with the earliest create time supplies the license key for approval and is
        // also the group the devices are synced into.
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        AdditionResponse additionResponse;
        try {
            additionResponse = licensingClient.deviceAddition(group.getLicenseKey(), addresses);
        } catch (final LicensingException e) {
            log.warn("Failed: '{}'", e.getMessage());
            throw new ServiceException(e.getMessage());
        }

        // Only the two denial reasons below raise an error. A denial with any other reason falls
        // through and the method continues with the response's approved addresses.
        if (additionResponse.getApprovalCode() == ApprovalCode.DENIED) {
            log.warn("Failed: '{}'", additionResponse.getDenialReason());

            if (ApprovalDenialReason.NO_FREE_LICENSES_AVAILABLE.equals(additionResponse.getDenialReason())) {
                final String message = "No license available";

                log.info("Failed to add device - no license available");

                throw new ServiceException(message);
            }

            if (ApprovalDenialReason.LICENSE_AMOUNT_EXCEEDED.equals(additionResponse.getDenialReason())) {
                final String message = "Failed to add device. Your licenses usage exceeded total available licenses.";

                log.info("Failed to add device - license amount exceeded");

                throw new ServiceException(message);
            }
        }

        Set<Device> devices = new HashSet<>(scannedDevices.size());
        Collection<ScannedDevice> addedScannedDevices = new ArrayList<>(additionResponse.getApprovedAddresses().size());

        // only devices approved by the license server are created
        scannedDevices.forEach(scannedDevice -> {
            // Each approved scanned device yields a Device with its address and reverse DNS as the
            // description, and is marked present. With five scanned devices of which three
            // addresses are approved, three devices are built and three scanned devices are
            // reported as added.
            if (additionResponse.getApprovedAddresses().contains(scannedDevice.getAddress())) {
                Device device = new Device();

                device.setAddress(scannedDevice.getAddress());
                device.setDescription(scannedDevice.getReverseDns());

                devices.add(device);

                scannedDevice.setPresent(true);
                addedScannedDevices.add(scannedDevice);
            }
        });

        DevicesSyncResult syncResult;
        try {
            // The approved devices are synced into the oldest group using the create-non-existing
            // policy, under the current user's account. A sync failure becomes a ServiceException,
            // which rolls back the transaction.
            syncResult = devicesSyncer.sync(devices, group, new CreateNonExistingDevicePolicy(), userInfo.getAccount());
        } catch (SyncException e) {
            log.warn("Failed to add devices {}", e.getMessage());
            throw new ServiceException(e.getMessage());
        }

        // The rejected count comes from the license server, while created and duplicated counts
        // come from the sync result. For example, two rejected addresses and three approved ones,
        // one of which already exists, might report rejected 2, created 2 and duplicated 1.
        final ScannedDevicesAdditionResult additionResult = ScannedDevicesAdditionResult.builder()
                .rejectedByLicenseServerCount(additionResponse.getRejectedAddressCount())
                .createdCount(syncResult.getCreatedDevices().size())
                .duplicatedCount(syncResult.getDuplicatedDevices().size())
                .addedScannedDevices(addedScannedDevices)
                .build();

        log.info("Scanned device addition result created {}, rejected {}, duplicate {} device(s)"
                , additionResult.getCreatedCount(), additionResult.getRejectedByLicenseServerCount(), additionResult.getDuplicatedCount());

        return additionResult;
    }

}
