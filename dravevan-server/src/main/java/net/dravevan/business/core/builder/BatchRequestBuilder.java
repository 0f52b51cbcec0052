/*
 * Builds the outgoing batch requests for device discovery, backup, job cancellation, network scans
 * and command interactions from stored devices, settings and configs. Each build registers
 * execution state in an ExecutionCache, so responses can later be matched by correlation id and a
 * second run on the same device or config is turned away. Discovery and backup claim each device
 * in `cache`, while scans and interactions keep one simple state per config id (scans in `cache`,
 * interactions in `interactionCache`). Discovery and backup must run inside a transaction, because
 * response handling for their state is unlocked by a transaction-completion hook. Device changes
 * go through the inherited addEvent, while scan and interaction progress events are published at
 * once.
 */
package net.dravevan.business.core.builder;

import com.google.common.collect.Iterables;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.ConnectorDisabledException;
import net.dravevan.business.core.ScanTargetsCalculator;
import net.dravevan.business.core.cache.BatchExecutionState;
import net.dravevan.business.core.cache.ExecutionCache;
import net.dravevan.business.core.cache.SimpleBatchExecutionState;
import net.dravevan.business.core.event.AbstractEventProducer;
import net.dravevan.business.core.event.InteractionProgressEvent;
import net.dravevan.business.core.event.NetworkScanFinishedEvent;
import net.dravevan.business.core.event.NetworkScanProgressEvent;
import net.dravevan.business.core.event.NetworkScanStartedEvent;
import net.dravevan.business.database.repository.DeviceCredentialRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.EnablePasswordRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.InteractedDeviceRepository;
import net.dravevan.business.database.repository.InteractionOutputGroupRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.dto.InteractionState;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.schema.BackupStrippingPolicy;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceConnection;
import net.dravevan.schema.Group;
import net.dravevan.schema.InteractedDevice;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.schema.JobType;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.SystemSettings;
import net.dravevan.schema.Tag;
import net.dravevan.unsorted.event.DeviceChangeEvent;
import net.dravevan.unsorted.event.InteractionStartedEvent;
import net.dravevan.unsorted.event.InteractionStoppedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import software.pritanor.core_api.data.CancelDevice;
import software.pritanor.core_api.data.ConnectorConfigDto;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.DiscoveredDevice;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.UndiscoveredDevice;
import software.pritanor.core_api.data.api.BackupBatchRequest;
import software.pritanor.core_api.data.api.CancelInteractionRequest;
import software.pritanor.core_api.data.api.CancelJobBatchRequest;
import software.pritanor.core_api.data.api.CancelScanRequest;
import software.pritanor.core_api.data.api.DiscoveryBatchRequest;
import software.pritanor.core_api.data.api.InteractionBatchRequest;
import software.pritanor.core_api.data.api.scan.NetworkScanRequest;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Lombok generates one constructor that takes every final field below in declaration order, so
 * callers must keep that argument order.
 */
@RequiredArgsConstructor
public class BatchRequestBuilder extends AbstractEventProducer {

    private static final Logger log = LoggerFactory.getLogger(BatchRequestBuilder.class);

    /**
     * Holds device claims and batch states for discovery and backup, plus per-config simple states
     * for network scans.
     */
    private final ExecutionCache cache;
    /**
     * Holds only interaction states keyed by interaction config id, apart from the scan states
     * kept in `cache`.
     */
    private final ExecutionCache interactionCache;
    private final ScanTargetsCalculator scanTargetsCalculator;
    private final ApplicationEventPublisher applicationEventPublisher;

    private final GroupRepository groupRepo;
    private final DeviceRepository deviceRepo;
    private final DeviceCredentialRepository dcRepo;
    private final EnablePasswordRepository enablePasswordRepo;
    private final InteractionOutputGroupRepository interactionOutputGroupRepo;
    private final InteractedDeviceRepository interactedDeviceRepo;
    private final SystemSettingsRepository systemSettingsRepo;
    private final ConnectorConfigGroupRepository connectorConfigGroupRepo;
    private final ConnectorConfigRepository connectorConfigRepo;

    //note, this method needs to be run inside transaction!
    public DiscoveryBatchRequestBuildResult buildDiscoveryRequest(final Collection<Device> devices, final boolean run,
            String correlationId) {
        // Sorts the devices into managed and un-managed ones and joins or creates the batch state
        // for the correlation id. It then claims each managed device, drops devices that have no
        // usable connector, and sizes the state. A null request in the result means no device is
        // left to send.
        log.debug("Building discovery batch request for '{}' devices, run backup: '{}' correlation ID '{}'",
                devices.size(), run, correlationId);

        // global credentials and EPs
        final Group group = groupRepo.findFirstByOrderByCreateTimeAsc();
        // Only managed devices can enter the request; the un-managed ones are only counted in the
        // state and the summary.
        final Collection<Device> managedDevices = deviceRepo.findAllManagedIn(devices);
        log.debug("'{}' device(s) are managed", managedDevices.size());
        final Collection<Device> unManagedDevices = deviceRepo.findAllUnManagedIn(devices);

        // Logs at info whenever something was filtered, and also when debug logging is on, even if
        // the count is zero.
        if (!unManagedDevices.isEmpty() || log.isDebugEnabled()) {
            log.info("Filtering '{}' un-managed device(s)", unManagedDevices.size());
        }

        // Common credentials come from the oldest group (first by create time) and enable
        // passwords from every stored entry. Both are sent once per batch, not per device.
        Collection<Credential> credentials = RequestBuilderHelper.buildCredentials(dcRepo.findAllByGroup(group));
        Collection<EnablePassword> enablePasswords = RequestBuilderHelper.buildEnablePasswords(enablePasswordRepo.findAll());

        // Holds the enabled default SSH and Telnet configs. An empty list means a device falls
        // back on nothing unless its tags select a connector group.
        List<ConnectorConfigDto> defaultConnectorConfigDtoList = getDefaultConnectorConfigDtoList();
        boolean hasAvailableDefaultConnector = !defaultConnectorConfigDtoList.isEmpty();
        log.debug("Global connector(s) config are available '{}'", hasAvailableDefaultConnector);

        BatchExecutionState batchExecutionState;
        // With no correlation id a new batch starts under a fresh random id. Otherwise the call
        // joins the state stored under that id, creating it if absent. Both paths run under this
        // builder's monitor, so concurrent callers set up states one at a time.
        synchronized (this) {
            if (Objects.isNull(correlationId)) {
                correlationId = UUID.randomUUID().toString();
                batchExecutionState = new BatchExecutionState();
                cache.putState(correlationId, batchExecutionState);
            } else {
                batchExecutionState = cache.computeIfAbsent(correlationId);
            }
        }

        // note: know which devices won't be discovered
        batchExecutionState.setUnManaged(unManagedDevices.size());
        log.trace("Using execution state '{}'", batchExecutionState);

        // Counters feed the summary only: devices already busy with discovery or backup, and
        // devices left without any connector.
        int duplicateDevices, disabledConnectorDevice;
        duplicateDevices = disabledConnectorDevice = 0;
        final List<UndiscoveredDevice> undiscoveredDeviceDtoList = new ArrayList<>(managedDevices.size());
        for (Device device : managedDevices) {
            log.debug("Building discovery request for device '{}'", device.getAddress());

            // putDevice fails when the device is already claimed by a running discovery or backup,
            // so the device is counted as a duplicate. A successful claim links the device to this
            // state, which is how buildCancelRequest finds it later.
            if (cache.putDevice(device.getId(), batchExecutionState)) {
                UndiscoveredDevice.UndiscoveredDeviceBuilder builder = RequestBuilderHelper.build(device);

                // True only when the device's tags match exactly one connector group; in that case
                // the group's converted configs were added to the builder.
                boolean usingCustomConnectors = addConnectorsByTags(device, builder, defaultConnectorConfigDtoList);

                final UndiscoveredDevice undiscoveredDeviceDto = builder.build();
                // A device is dropped in two cases. One is a tagged device whose single matched
                // group converts to no configs. The other is a device using defaults when neither
                // SSH nor Telnet is enabled by default. A tagged device with a non-empty group is
                // kept even when no default exists.
                if ((undiscoveredDeviceDto.getConnectorConfigs().isEmpty() && usingCustomConnectors) || ( !usingCustomConnectors && !hasAvailableDefaultConnector)) {
                    log.debug("Device has no enabled connectors available, removing from request");

                    // Releasing the claim lets a later request pick up this device once a
                    // connector is enabled.
                    cache.removeDevice(device.getId());
                    disabledConnectorDevice++;
                    continue;
                }

                log.debug("Adding device to the batch request '{}'", undiscoveredDeviceDto);
                undiscoveredDeviceDtoList.add(undiscoveredDeviceDto);

                // Only kept devices are marked as in discovery and saved, and listeners are told
                // through the device change event.
                device.setJobType(JobType.DISCOVERY);
                deviceRepo.save(device);
                addEvent(new DeviceChangeEvent(device));
            } else {
                log.debug("Device already has discovery/backup operation running");
                duplicateDevices++;
            }

        }

        // Devices that are duplicates, lack connectors or are un-managed leave the list empty, so
        // no request is sent.
        if (undiscoveredDeviceDtoList.isEmpty()) {
            log.debug("No undiscovered devices built for discovery, duplicate '{}'", duplicateDevices);

            // No device survived, so the state under this correlation id is dropped unless it
            // belongs to an ongoing batch. Callers must handle the null request in the result.
            if (!batchExecutionState.isOngoing()) {
                cache.remove(correlationId);
            }
            // Summary values are: devices sent, duplicates, a fixed zero, devices without
            // connectors, and un-managed devices.
            return new DiscoveryBatchRequestBuildResult(null, new DiscoveryBatchRequestSummary(0, duplicateDevices, 0, disabledConnectorDevice, unManagedDevices.size()));
        }

        final int batchSize = undiscoveredDeviceDtoList.size();
        // The state lock is held while the size changes so this update does not interleave with
        // other code that locks the same state. For example, an ongoing batch of 5 that gets 3
        // more devices becomes 8; a new batch is set to 3. The run-backup flag belongs to the
        // whole state, so the latest call's value replaces the earlier one.
        ReentrantLock stateLock = batchExecutionState.getLock();
        try {
            stateLock.lock();

            batchExecutionState.setRunBackup(run);
            if (batchExecutionState.isOngoing()) {
                log.debug("Updating ongoing state with value '{}'", batchSize);
                batchExecutionState.addToBatchSize(batchSize);
            } else {
                log.debug("Setting executions state batch size to '{}'", batchSize);
                batchExecutionState.setBatchSize(batchSize);
            }
        } finally {
            stateLock.unlock();
        }
        log.trace("State changed to '{}'", batchExecutionState);

        // Registered only once the state is sized, so response handling for this state is allowed
        // after the surrounding transaction completes.
        registerResponseHandlingAllowHook(batchExecutionState);
        // Default connectors travel once at batch level, while tag-selected connector configs
        // travel inside each device entry.
        DiscoveryBatchRequest request = DiscoveryBatchRequest
                .builder()
                .correlationId(correlationId)
                .commonCredentials(credentials)
                .commonEnablePasswords(enablePasswords)
                .connectors(defaultConnectorConfigDtoList)
                .undiscoveredDevices(undiscoveredDeviceDtoList)
                .build();

        DiscoveryBatchRequestSummary requestSummary =
                new DiscoveryBatchRequestSummary(batchSize, duplicateDevices, 0, disabledConnectorDevice, unManagedDevices.size());

        log.debug("Request build with '{}' device(s)", request.getSize());
        log.trace("Request '{}'", request);

        return new DiscoveryBatchRequestBuildResult(request, requestSummary);
    }

    /**
     * Tags that match no connector group, or more than one, fall back to the defaults. The
     * returned flag tells the caller which set the device depends on. A config whose conversion
     * yields nothing adds no connector, so a matched group can still contribute none.
     */
    private boolean addConnectorsByTags(Device device, UndiscoveredDevice.UndiscoveredDeviceBuilder builder, List<ConnectorConfigDto> defaultConnectorConfigDtoList) {
        if (device.isTagged()) {
            Iterable<ConnectorConfigGroup> taggedConnectorConfigGroups = connectorConfigGroupRepo.findConnectorGroupByTags(device.getTags());
            if (Iterables.size(taggedConnectorConfigGroups) == 1) {
                ConnectorConfigGroup ccg = taggedConnectorConfigGroups.iterator().next();
                log.debug("Using tagged connector configs '{}'", ccg);

                ccg.getConnectorConfigs().forEach(c -> RequestBuilderHelper.convert(c).ifPresent(builder::connectorConfig));

                return true;
            }
        }

        log.debug("Using default connector group '{}'", defaultConnectorConfigDtoList);

        return false;
    }

    /**
     * Always starts a new batch under a fresh correlation id. Only discovered managed devices are
     * added to the request. Undiscovered managed devices are returned in the result so the caller
     * can handle them separately.
     */
    public BackupBatchRequestBuildResult buildBackupRequest(final Collection<Device> devices) {
        log.debug("Building backup batch request for '{}' devices", devices.size());

        final Collection<Device> unDiscoveredAndManagedDevices = deviceRepo.findAllUndiscoveredAndManagedDevices(devices);
        log.debug("'{}' devices are un-discovered (managed)", unDiscoveredAndManagedDevices.size());

        // Tags are fetched along with the devices because the strip decision below reads every
        // device's tag policies.
        final Collection<Device> discoveredAndManagedDevices = deviceRepo.findAllDiscoveredAndManagedDevicesFetchTags(devices);
        log.debug("'{}' devices are discovered (managed)", discoveredAndManagedDevices.size());

        final Collection<Device> unManagedDevices = deviceRepo.findAllUnManagedIn(devices);
        if (!unManagedDevices.isEmpty() || log.isDebugEnabled()) {
            log.info("Filtering '{}' un-managed devices", unManagedDevices.size());
        }

        int duplicateDevices = 0;
        final String correlationId = UUID.randomUUID().toString();
        log.debug("Using batch request correlation ID '{}'", correlationId);

        BatchExecutionState batchExecutionState = new BatchExecutionState();

        batchExecutionState.setUnManaged(unManagedDevices.size());
        BackupBatchRequest.BackupBatchRequestBuilder backupBatchRequestBuilder =
                BackupBatchRequest
                        .builder()
                        .correlationId(correlationId);

        // The global stripping policy is read once, from the oldest settings row, and applied to
        // every device in the loop.
        SystemSettings settings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();
        for (Device device : discoveredAndManagedDevices) {
            log.debug("Building request for '{}'", device.getAddress());

            // Same claim as in discovery, so a device cannot be in a discovery and a backup batch
            // at once.
            if (cache.putDevice(device.getId(), batchExecutionState)) {
                device.setJobType(JobType.BACKUP);
                addEvent(new DeviceChangeEvent(device));

                DiscoveredDevice.DiscoveredDeviceBuilder deviceBuilder = DiscoveredDevice
                        .builder()
                        .id(device.getId())
                        .address(device.getAddress())
                        .deviceVendor(device.getVendor())
                        .deviceType(device.getType());

                for (DeviceConnection deviceConnection : device.getDeviceConnections()) {
                    RequestBuilderHelper.addConnection(deviceBuilder, deviceConnection);
                }

                // The per-device strip flag combines the global policy with the device's tag
                // policies.
                boolean stripValue = determineStripSensitiveData(device, settings);
                deviceBuilder.stripSensitiveData(stripValue);

                final DiscoveredDevice discoveredDevice = deviceBuilder.build();
                log.debug("Adding device to the batch request '{}'", discoveredDevice);

                // add to backup batch
                backupBatchRequestBuilder.discoveredDevice(discoveredDevice);
            } else {
                log.debug("Device already has discovery/backup operation running");
                duplicateDevices++;
            }
        }

        // This checks how many devices were actually added. The summary's first count is
        // therefore 0 here.
        if (discoveredAndManagedDevices.size() == duplicateDevices) {
            // For example, with 4 discovered devices all already busy, duplicates equal 4 and no
            // request is built. With no discovered devices at all, 0 equals 0 and the result is
            // also null.
            log.debug("No discovered devices built for backup, duplicate '{}'", duplicateDevices);

            return new BackupBatchRequestBuildResult(
                    null,
                    new BackupBatchRequestSummary(0, duplicateDevices, 0, 0, unDiscoveredAndManagedDevices.size(), unManagedDevices.size()),
                    unDiscoveredAndManagedDevices);
        }

        // The state is sized from the built request and only then stored under the correlation id.
        // Until that point only the device claims point to it.
        BackupBatchRequest backupBatchRequest = backupBatchRequestBuilder.build();
        batchExecutionState.setBatchSize(backupBatchRequest.getSize());
        cache.putState(correlationId, batchExecutionState);

        registerResponseHandlingAllowHook(batchExecutionState);
        BackupBatchRequestSummary summary =
                new BackupBatchRequestSummary(backupBatchRequest.getSize(), duplicateDevices, 0, 0, unDiscoveredAndManagedDevices.size(), unManagedDevices.size());
        return new BackupBatchRequestBuildResult(backupBatchRequest, summary, unDiscoveredAndManagedDevices);
    }

    /**
     * Decides whether sensitive data should be stripped for the device, combining the global policy with
     * the policies of the device tags. Falls back to the global value if the device has no tags.
     */
    private Boolean determineStripSensitiveData(Device device, SystemSettings settings) {
        // For example, a global ALWAYS with tags holding one NEVER and no ALWAYS gives false, and
        // adding any ALWAYS tag gives true. A global NEVER gives true only if some tag says
        // ALWAYS. Tags with any other policy change nothing. A global DEFAULT throws when the
        // device has tags; without tags it gives false.
        log.debug("Global strip sensitive data value is {}", settings.getStripSensitiveDataPolicy());
        BackupStrippingPolicy globalPolicy = settings.getStripSensitiveDataPolicy();

        if (Objects.nonNull(device.getTags()) && !device.getTags().isEmpty()) {
            switch (globalPolicy) {
                case DEFAULT:
                    throw new IllegalStateException("Global sensitive data strip policy cannot be Default");
                case NEVER_STRIP_DATA:
                    return containsPolicy(device.getTags(), BackupStrippingPolicy.ALWAYS_STRIP_DATA);
                case ALWAYS_STRIP_DATA:
                    if (containsPolicy(device.getTags(), BackupStrippingPolicy.ALWAYS_STRIP_DATA)) {
                        return true;
                    } else {
                        return !containsPolicy(device.getTags(), BackupStrippingPolicy.NEVER_STRIP_DATA);
                    }
            }
        }

        return BackupStrippingPolicy.ALWAYS_STRIP_DATA == globalPolicy;
    }

    /**
     * True when at least one tag carries exactly the given policy; an empty tag collection gives
     * false.
     */
    private boolean containsPolicy(Collection<Tag> tags, BackupStrippingPolicy policy) {
        return tags.stream().anyMatch(tag -> tag.getStripSensitiveDataPolicy() == policy);
    }

    /**
     * Spring calls afterCompletion after commit and after rollback alike, so the state is
     * unblocked either way. With no active transaction nothing is registered and only a warning is
     * logged.
     */
    private void registerResponseHandlingAllowHook(BatchExecutionState batchExecutionState) {
        if (TransactionSynchronizationManager.isActualTransactionActive()) {

            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    batchExecutionState.allowResponseHandlingProcessing();
                }
            });
        } else {
            log.warn("Request processing has no active transaction!!");
        }
    }

    /**
     * Only devices that currently have a batch state in `cache` are cancelled and added to the
     * request; others are skipped silently. The job type is reset to NONE only for backup jobs and
     * only if the device still exists. The change event is emitted for every cancelled backup
     * device.
     */
    public CancelJobBatchRequest buildCancelRequest(final Collection<Device> devices, boolean backupJob) {
        CancelJobBatchRequest.CancelJobBatchRequestBuilder requestBuilder = CancelJobBatchRequest.builder();
        for (Device device : devices) {
            BatchExecutionState executionState = cache.getExecutionState(device.getId());
            if (Objects.nonNull(executionState)) {

                executionState.cancel(device.getId());
                requestBuilder.cancelDevice(
                        CancelDevice
                                .builder()
                                .id(device.getId())
                                .address(device.getAddress())
                                .build());

                if (backupJob) {
                    if (deviceRepo.exists(device.getId())) {
                        device.setJobType(JobType.NONE);
                    }
                    addEvent(new DeviceChangeEvent(device));
                }
            }
        }

        return requestBuilder.build();
    }

    /**
     * Fixed order: SSH first, then Telnet. Each is added only when an enabled default exists and
     * converts, so the list holds 0 to 2 entries.
     */
    private List<ConnectorConfigDto> getDefaultConnectorConfigDtoList() {
        final List<ConnectorConfigDto> defaultConnectorConfigDtoList = new ArrayList<>(2);

        connectorConfigRepo.findDefaultEnabledConnectorConfig(ConnectorType.SSH)
                .ifPresent(c -> RequestBuilderHelper.convert(c).ifPresent(defaultConnectorConfigDtoList::add));
        connectorConfigRepo.findDefaultEnabledConnectorConfig(ConnectorType.TELNET)
                .ifPresent(c -> RequestBuilderHelper.convert(c).ifPresent(defaultConnectorConfigDtoList::add));

        return defaultConnectorConfigDtoList;
    }

    /**
     * The config's scan slot is claimed before any work, so a second scan of the same config gets
     * an empty request with no correlation id. Every later early exit removes that claim again, so
     * a failed build does not block the next attempt.
     */
    public NetworkScanRequest buildScanRequest(final NetworkScanConfig config) throws ConnectorDisabledException {
        log.debug("Building network scan batch request using {}", config);

        NetworkScanRequest.NetworkScanRequestBuilder builder = NetworkScanRequest.builder();
        final String correlationId = UUID.randomUUID().toString();
        SimpleBatchExecutionState state = new SimpleBatchExecutionState();
        state.setCorrelationId(correlationId);

        if (!cache.putSimpleExecutionState(config.getId(), correlationId, state)) {
            log.debug("Cache already contains mapping for this config");
            return builder.build();
        }

        // No scan targets (for example, no subnets yield an address) ends the build with an empty
        // request and no events.
        final Set<String> scanTargets = scanTargetsCalculator.getScanTargets(config.getSubnets());
        if (scanTargets.isEmpty()) {
            log.info("Calculated 0 scan targets, cancelling request processing");

            cache.removeSimpleExecutionState(config.getId());
            return builder.build();
        } else {
            log.info("Calculated {} scan targets", scanTargets.size());
        }

        final List<ConnectorConfigDto> connectorConfigs = getDefaultConnectorConfigDtoList();
        // Unlike an empty target set, missing connectors are reported to the caller as an
        // exception, after the claim is released.
        if (connectorConfigs.isEmpty()) {
            log.warn("Scan not running: SSH and TELNET connector disabled");

            cache.removeSimpleExecutionState(config.getId());
            throw new ConnectorDisabledException("Unable to run network scan. All connectors are disabled.");
        }

        builder.connectorConfigs(connectorConfigs);
        // The batch size is the number of scan targets, so progress is counted per target address.
        state.setBatchSize(scanTargets.size());

        NetworkScanProgressEvent event = new NetworkScanProgressEvent();

        event.setState(NetworkScanState
                .builder()
                .scannedDeviceCreated(true)
                .scanId(config.getId())
                .progress(0f)
                .status(1)
                .build());
        // A status-1 progress event at 0 is published at once, before the request is returned or
        // sent.
        applicationEventPublisher.publishEvent(event);
        applicationEventPublisher.publishEvent(new NetworkScanStartedEvent(config.getId(), config.getName()));

        builder.correlationId(correlationId);
        builder.configId(config.getId());
        builder.scanTargets(scanTargets);

        return builder.build();
    }

    /**
     * Removing the simple state both ends the scan slot for this config and yields the correlation
     * id to cancel. When nothing was running, the request carries no correlation id and no
     * finished event is published. The status-0 progress event is emitted in both cases.
     */
    public CancelScanRequest buildCancelScanRequest(final NetworkScanConfig config) {
        log.debug("Building cancel scan request using {}", config);

        final CancelScanRequest.CancelScanRequestBuilder builder = CancelScanRequest.builder();

        SimpleBatchExecutionState state;
        if (Objects.nonNull(state = cache.removeSimpleExecutionState(config.getId()))) {
            log.debug("Execution state removed from cache");
            builder.correlationId(state.getCorrelationId());

            config.setLastScanTimestamp(Instant.now().getEpochSecond());
            // This batch state is looked up under the config id as text, not under the scan's
            // correlation id. Setting doneUpdatingBatchSize is done under the state's lock.
            BatchExecutionState executionState = cache.getExecutionState(String.valueOf(config.getId()));
            if (Objects.nonNull(executionState)) {
                ReentrantLock stateLock = executionState.getLock();
                try {
                    stateLock.lock();

                    executionState.setDoneUpdatingBatchSize(true);
                } finally {
                    stateLock.unlock();
                }
            }

            applicationEventPublisher.publishEvent(new NetworkScanFinishedEvent(config));
        }

        NetworkScanProgressEvent event = new NetworkScanProgressEvent();
        event.setConfig(config);
        event.setState(NetworkScanState
                .builder()
                .scanId(config.getId())
                .progress(0f)
                .status(0)
                .build());
        addEvent(event);

        return builder.build();
    }

    public InteractionBatchRequestBuildResult buildInteractionRequest(final InteractionConfig config) {
        // Runs the interaction against every device attached to the config.
        return buildInteractionRequest(config, config.getDevices());
    }

    /**
     * Rebuilds the device set from the addresses recorded in an earlier output group. Only devices
     * in the config's group are kept, so those devices can be run again.
     */
    public InteractionBatchRequestBuildResult buildInteractionRequest(final InteractionOutputGroup outputGroup) {
        final InteractionConfig config = outputGroup.getInteractionConfig();
        final List<String> addresses = interactedDeviceRepo.findAllByInteractionOutputGroup(outputGroup)
                .stream()
                .map(InteractedDevice::getAddress)
                .collect(Collectors.toList());

        final List<Device> devices = deviceRepo.findByAddressInAndGroup(addresses, config.getGroup());
        return buildInteractionRequest(config, new HashSet<>(devices));
    }

    /**
     * Devices are split into un-managed, undiscovered and discovered-managed sets. The first two
     * get output groups that record why they were skipped, and only the third is sent. The result
     * also carries the skipped sets for the caller.
     */
    private InteractionBatchRequestBuildResult buildInteractionRequest(final InteractionConfig config, final Set<Device> devices) {
        log.debug("Building interaction batch request using {}", config);

        InteractionBatchRequestBuildResult.InteractionBatchRequestBuildResultBuilder resultBuilder =
                InteractionBatchRequestBuildResult.builder();

        InteractionBatchRequest.InteractionBatchRequestBuilder requestBuilder =
                InteractionBatchRequest
                        .builder();

        // Every call gets a fresh correlation id, even when the config turns out to be already
        // running.
        final String correlationId = UUID.randomUUID().toString();
        requestBuilder
                .correlationId(correlationId)
                .configId(config.getId())

                //config
                .commands(config.getCommands())
                .requireEnableMode(config.isRequireEnableMode())
                .requireConfigureMode(config.isRequireConfigureMode());

        SimpleBatchExecutionState state = new SimpleBatchExecutionState();
        state.setCorrelationId(correlationId);

        // The existing interaction for this config keeps its state. The caller receives a request
        // that has a correlation id and config id but an empty device list.
        if (!interactionCache.putSimpleExecutionState(config.getId(), correlationId, state)) {
            log.debug("Cache already contains mapping for this config");

            // send empty batch
            return resultBuilder
                    .request(requestBuilder
                            .discoveredDevices(Collections.emptyList())
                            .build())
                    .build();
        }

        final Collection<Device> unManagedDevices = deviceRepo.findAllUnManagedIn(devices);
        if (!unManagedDevices.isEmpty() || log.isDebugEnabled()) {
            log.info("Filtering {} un-managed devices", unManagedDevices.size());
        }

        final Set<Device> undiscoveredDevices = deviceRepo.findAllUndiscoveredAndManagedDevices(devices);
        final Collection<Device> discoveredAndManagedDevices = deviceRepo.findAllDiscoveredAndManagedDevices(devices);

        // Progress counts only the devices actually sent, not the skipped ones.
        state.setBatchSize(discoveredAndManagedDevices.size());

        // note: inaccessible devices
        resultBuilder.unmanagedDevices(unManagedDevices);
        // Wording follows the count, for example "Device is not managed" for one device. A single
        // output group lists all skipped devices.
        if (!unManagedDevices.isEmpty()) {

            String name;
            String output;
            if (unManagedDevices.size() == 1) {
                name = "Un-managed device";
                output = "Device is not managed";
            } else {
                name = "Un-managed devices";
                output = "Devices are not managed";
            }

            createInteractionOutputGroup(config, unManagedDevices, name, output);
        }

        // note: devices that needs discovery
        resultBuilder.undiscoveredDevices(undiscoveredDevices);
        if (!undiscoveredDevices.isEmpty()) {
            createInteractionOutputGroup(config, undiscoveredDevices, "Un-discovered devices", "Device requires discovery");
        }

        // build discovered devices
        if (discoveredAndManagedDevices.isEmpty()) {
            log.debug("Config has no discovered devices");//note: everything is un-discovered or un-managed

            // Nothing can run, so the config is stamped as executed, a status-0 event ends the
            // progress, and the slot is released so the config can run again.
            config.setLastTimeExecution(Instant.now().getEpochSecond());
            InteractionProgressEvent event = new InteractionProgressEvent();
            event.setConfig(config);
            event.setState(InteractionState
                    .builder()
                    .interactionConfigId(config.getId())
                    .status(0)
                    .build());
            applicationEventPublisher.publishEvent(event);
            interactionCache.removeSimpleExecutionState(config.getId());

            return resultBuilder
                    .request(requestBuilder
                            .discoveredDevices(Collections.emptyList())
                            .build())
                    .build();
        }

        // Each device carries its stored connections; no credentials or connector configs are
        // added at batch level here.
        for (Device device : discoveredAndManagedDevices) {
            DiscoveredDevice.DiscoveredDeviceBuilder deviceBuilder = DiscoveredDevice
                    .builder()
                    .id(device.getId())
                    .address(device.getAddress())
                    .deviceVendor(device.getVendor())
                    .deviceType(device.getType());

            for (DeviceConnection deviceConnection : device.getDeviceConnections()) {
                RequestBuilderHelper.addConnection(deviceBuilder, deviceConnection);
            }

            requestBuilder.discoveredDevice(deviceBuilder.build());
        }

        InteractionProgressEvent event = new InteractionProgressEvent();
        event.setState(InteractionState
                .builder()
                .interactionConfigId(config.getId())
                .status(1)
                .build());
        // A status-1 progress event and a started event are published only when at least one
        // device is sent.
        applicationEventPublisher.publishEvent(event);
        applicationEventPublisher.publishEvent(new InteractionStartedEvent(config.getName()));

        return resultBuilder
                .request(requestBuilder.build())
                .build();
    }

    public CancelInteractionRequest buildCancelInteractionRequest(final InteractionConfig config) {
        log.debug("Building cancel interaction request using {}", config);

        CancelInteractionRequest.CancelInteractionRequestBuilder builder = CancelInteractionRequest.builder();

        SimpleBatchExecutionState state;
        // Removing the state frees the config for a new run. The correlation id, timestamp and
        // events are set only when an interaction was actually running; otherwise the request is
        // empty.
        if (Objects.nonNull(state = interactionCache.removeSimpleExecutionState(config.getId()))) {
            builder.correlationId(state.getCorrelationId());
            config.setLastTimeExecution(Instant.now().getEpochSecond());

            InteractionProgressEvent event = new InteractionProgressEvent();
            event.setConfig(config);
            event.setState(InteractionState
                    .builder()
                    .interactionConfigId(config.getId())
                    .status(0)
                    .build());
            applicationEventPublisher.publishEvent(event);

            applicationEventPublisher.publishEvent(new InteractionStoppedEvent(config).canceled(true));
        }

        return builder.build();
    }

    /**
     * The group is saved first and the returned instance is reused, so every InteractedDevice row
     * references the persisted group. The output text is stored as UTF-8 bytes.
     */
    private void createInteractionOutputGroup(final InteractionConfig config, final Collection<Device> devices, String name, String output) {
        log.debug("Creating new interaction output group for {} undiscovered device(s)", devices.size());

        // output group
        InteractionOutputGroup interactionOutputGroup = new InteractionOutputGroup();
        interactionOutputGroup.setInteractionConfig(config);
        interactionOutputGroup.setName(name);
        interactionOutputGroup.setOutput(output.getBytes(StandardCharsets.UTF_8)); // human readable text
        interactionOutputGroup = interactionOutputGroupRepo.save(interactionOutputGroup);

        // note: save inaccessible devices
        for (Device device : devices) {
            InteractedDevice interactedDevice = new InteractedDevice();
            interactedDevice.setAddress(device.getAddress());
            interactedDevice.setDescription(device.getDescription());
            interactedDevice.setInteractionOutputGroup(interactionOutputGroup);
            interactedDeviceRepo.save(interactedDevice);
        }
    }
}
