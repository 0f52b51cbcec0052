/*
 * Applies the outcome of one device discovery to the database and to the batch the device belongs
 * to, then closes the batch once it is complete. handleResponse finds the BatchExecutionState by
 * correlation ID in the ExecutionCache, takes that state's lock, and sends the response down the
 * success, failure or unexpected-failure path. Every path ends in finalizeIfComplete, so whichever
 * response completes the batch also finishes it. The success path replaces the device's stored
 * connections and, when the batch asks for it, marks the device for backup; the failure path
 * records error logs in a history job. Finalizing drops the batch from the cache, publishes a
 * summary event and, for backup batches, starts a backup of the successfully discovered devices
 * after a configured delay.
 */
package net.dravevan.business.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import net.dravevan.business.core.cache.BatchExecutionState;
import net.dravevan.business.core.cache.ExecutionCache;
import net.dravevan.business.core.event.AbstractEventProducer;
import net.dravevan.business.core.event.BatchExecutionFinishedEvent;
import net.dravevan.business.core.event.DeviceDiscoveredEvent;
import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceCredentialRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.EnablePasswordRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.PortRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceConnection;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.DeviceHistoryJob;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Group;
import net.dravevan.schema.JobType;
import net.dravevan.schema.Port;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.api.DiscoveryResponse;
import software.pritanor.core_api.shared.ErrorLog;

class DiscoveryResponseHandler extends AbstractEventProducer implements ResponseHandler<DiscoveryResponse> {
    private static final Logger log = LoggerFactory.getLogger(DiscoveryResponseHandler.class);

    /**
     * Milliseconds to sleep in finalizeDiscoveryBatch between publishing the discovery summary and
     * requesting the backup; it goes straight to Thread.sleep, so a negative value makes that call
     * throw IllegalArgumentException.
     */
    private final int discoveryToBackupDelay;

    /**
     * Not set by the constructor: setCoreClient has to be called before a batch with backup
     * enabled finalizes, because finalizeDiscoveryBatch calls backup on it.
     */
    private CoreClient coreClient;
    /**
     * Holds batch state keyed by correlation ID, and devices keyed by their own ID that are
     * removed as their responses arrive.
     */
    private final ExecutionCache cache;

    private final ApplicationEventPublisher eventPublisher;

    private final GroupRepository groupRepo;
    private final DeviceRepository deviceRepo;
    private final DeviceCredentialRepository deviceCredentialRepo;
    private final DeviceConnectionRepository deviceConnectionRepo;
    private final EnablePasswordRepository enablePasswordRepo;
    private final PortRepository portRepo;
    private final DeviceHistoryJobRepository dhjRepo;
    private final ConnectorConfigRepository connectorConfigRepo;

    public DiscoveryResponseHandler(int discoveryToBackupDelay,
                                    ExecutionCache cache, ApplicationEventPublisher eventPublisher,
                                    GroupRepository groupRepo, DeviceRepository deviceRepo,
                                    DeviceCredentialRepository deviceCredentialRepo,
                                    DeviceConnectionRepository deviceConnectionRepo,
                                    EnablePasswordRepository enablePasswordRepo, PortRepository portRepo,
                                    DeviceHistoryJobRepository dhjRepo,
                                    ConnectorConfigRepository connectorConfigRepo) {
        this.discoveryToBackupDelay = discoveryToBackupDelay;
        this.cache = cache;
        this.eventPublisher = eventPublisher;
        this.groupRepo = groupRepo;
        this.deviceRepo = deviceRepo;
        this.deviceCredentialRepo = deviceCredentialRepo;
        this.deviceConnectionRepo = deviceConnectionRepo;
        this.enablePasswordRepo = enablePasswordRepo;
        this.portRepo = portRepo;
        this.dhjRepo = dhjRepo;
        this.connectorConfigRepo = connectorConfigRepo;
        log.debug("Delay between discovery and backup operations configured to '{}'ms", this.discoveryToBackupDelay);
    }


    /**
     * Runs asynchronously on the executor bean named coreResponseHandlerExecutor, inside one
     * transaction that covers all repository writes for this response; the caller does not wait
     * for it.
     */
    @Override
    @Async("coreResponseHandlerExecutor")
    @Transactional
    public void handleResponse(DiscoveryResponse response) {
        log.debug("Handling response {}", response);
        // A missing state means the correlation ID is unknown here, for example because
        // finalizeDiscoveryBatch already removed it; the response is then dropped without touching
        // the device.
        BatchExecutionState executionState = cache.getExecutionState(response.getCorrelationId());
        if (Objects.isNull(executionState)) {
            log.warn("Unable to handle discovery response. BatchExecutionState not found in cache!");
            return;
        }

        // The group with the earliest creation time, fetched before the lock is taken; its only
        // use is as the group stamped onto new DeviceConnection rows.
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();
        // Responses of one batch can be handled concurrently on the async executor, so the batch's
        // own lock serializes their updates to the shared state and keeps the counts and the
        // completion check consistent.
        ReentrantLock lock = executionState.getLock();
        lock.lock();
        try {
            // A device already cancelled in this batch gets no update at all, but completion is
            // still checked here, as on every other path.
            if (executionState.isCancelled(response.getId())) {
                log.debug("Device discovery has been cancelled, found in cancelled IDs in BatchExecutionState");
                finalizeIfComplete(response.getCorrelationId(), executionState);
                return;
            }

            log.debug("Removing device from cache with ID '{}'", response.getId());
            // Done before the entity lookup, so the device leaves the cache even when it no longer
            // exists in the database.
            cache.removeDevice(response.getId());

            Device device = deviceRepo.findById(response.getId());
            // A device deleted in the meantime is only recorded as cancelled: no history job and no
            // event, but completion is still checked.
            if (Objects.isNull(device)) {
                log.warn("Device with ID {} does not exists, cancelling request handling", response.getId());
                executionState.cancel(response.getId());
                finalizeIfComplete(response.getCorrelationId(), executionState);
                return;
            }

            log.debug("Setting device job type to NONE");
            // Reset before branching: only the success path can change it again, to BACKUP, so
            // every other outcome leaves the device at NONE.
            device.setJobType(JobType.NONE);

            // An unexpected failure only counts the device as failed; unlike handleFailedResponse,
            // it keeps the stored connections and creates no history job and no event.
            if (response.isUnexpectedFailed()) { //unexpected exception
                log.debug("Handling unexpected exception during discovery, adding device to the execution state");
                executionState.addFailedDevice(device);
            } else if (response.isDiscovered()) { //success
                handleSuccessfulResponse(response, device, executionState, group);
            } else { //failure
                handleFailedResponse(response, device, executionState);
            }

            log.debug("Execution state updated to {}", executionState);
            finalizeIfComplete(response.getCorrelationId(), executionState);

        } finally {
            lock.unlock();
        }
    }

    void finalizeIfComplete(String correlationId, BatchExecutionState state) {
        if (state.isComplete()) {
            finalizeDiscoveryBatch(correlationId, state);
        }
    }

    /**
     * Replaces all stored connections with the discovered ones. If none can be saved, the device
     * is cancelled in the batch instead of counted as handled, its vendor, type and model stay as
     * they were, and no event is raised, while the old connections are already deleted. With
     * backup enabled no discovery history job is created, and the event carries a null job.
     */
    private void handleSuccessfulResponse(DiscoveryResponse response, Device device,
                                          BatchExecutionState executionState, Group group) {
        log.debug("Handling successful response");

        log.trace("Deleting current connections info");
        deviceConnectionRepo.deleteAllByDevice(device);

        // Counts reported connections that saved at least one row; for example, three reported
        // connections where one names a missing port give 2, and the device goes on as discovered.
        int connectionSavedCount = 0;
        log.trace("Saving discovered connections info");
        for (Connection connection : response.getConnections()) {
            if (saveConnection(connection, device, group)) {
                connectionSavedCount++;
            }
        }
        if (connectionSavedCount == 0) {
            log.warn("No device connection saved successfully, cancelling request");
            executionState.cancel(response.getId());
            return;
        }
        log.debug("'{}' connections info saved", connectionSavedCount);


        log.debug("Updating device info, vendor, type and model");
        device.setVendor(response.getDeviceVendor());
        device.setType(response.getDeviceType());
        device.setModel(response.getDeviceModel());
        device.setHasEnableMode(response.isHasEnableMode());

        if (executionState.isRunBackup()) {
            log.debug("Setting device job type to BACKUP");
            device.setJobType(JobType.BACKUP);
        }

        log.debug("Marking response as successfully handled in BatchExecutionState");
        // The IDs gathered here are what finalizeDiscoveryBatch reports as the success count and
        // loads to run the backup.
        executionState.addSuccessfullyHandled(response.getId());

        DeviceHistoryJob dhj = null;
        if (!executionState.isRunBackup()) {
            log.debug("Creating history job");
            dhj = dhjRepo.save(DeviceHistoryJob.builder()
                    .setGroup(device.getGroup())
                    .setDevice(device)
                    .setTask(JobType.DISCOVERY)
                    .build());
        }

        addEvent(new DeviceDiscoveredEvent(device, dhj));
    }

    /**
     * Resolves every reference of one reported connection and writes one DeviceConnection for each
     * credential found, all sharing the same port, enable password and connector config. It
     * returns false without writing anything when no credential is found, or when the port, a
     * requested enable password or the connector config is missing. A connection without an enable
     * password is saved with a null one. For example, two credential IDs of which only one is
     * found yield one row.
     */
    private boolean saveConnection(Connection connection, Device device, Group group) {
        Collection<DeviceCredential> dcs =
                deviceCredentialRepo.findAll(connection.getCredentials()
                        .stream()
                        .map(Credential::getId)
                        .collect(Collectors.toList()));
        if(dcs.isEmpty()) {
            log.warn("Device credential not found");
            return false;
        }

        Port port = portRepo.findOne(connection.getPort().getId());
        if (Objects.isNull(port)) {
            log.warn("Port not found");
            return false;
        }

        EnablePassword enablePassword = null;
        if (Objects.nonNull(connection.getEnablePassword())) {
            enablePassword = enablePasswordRepo.findOne(connection.getEnablePassword().getId());

            if (Objects.isNull(enablePassword)) {
                log.warn("Enable password not found");
                return false;
            }
        }

        Optional<ConnectorConfig> configOpt = connectorConfigRepo.findById(connection.getConnectorConfigId());
        if(!configOpt.isPresent()) {
            log.warn("Connector config not found");
            return false;
        }

        for(DeviceCredential dc : dcs) {
            DeviceConnection deviceConnection = new DeviceConnection();
            deviceConnection.setGroup(group);
            deviceConnection.setDevice(device);
            deviceConnection.setDeviceCredential(dc);
            deviceConnection.setEnablePassword(enablePassword);
            deviceConnection.setPort(port);
            deviceConnection.setConnectorConfig(configOpt.get());
            deviceConnectionRepo.save(deviceConnection);
        }
        return true;
    }

    /**
     * Unlike the unexpected-failure branch, this deletes the device's connections, saves a
     * DISCOVERY history job holding the error logs of the failed connections, and raises an event
     * with that job.
     */
    private void handleFailedResponse(DiscoveryResponse response, Device device,
                                      BatchExecutionState executionState) {
        log.debug("Handling failed response");
        log.trace("Deleting current connections info");
        deviceConnectionRepo.deleteAllByDevice(device);

        log.debug("Adding device to the execution state");
        executionState.addFailedDevice(device);

        // A set, so each error kind is stored once however many connections hit it; three
        // connections failing with the same two errors give two entries.
        Set<ErrorLog> errorLogs = new HashSet<>(response.getErrorConnections().size());
        response.getErrorConnections().forEach(errorConnection -> errorLogs.add(errorConnection.getErrorLog()));

        log.debug("Creating history job");
        DeviceHistoryJob dhj = dhjRepo.save(DeviceHistoryJob.builder()
                .setGroup(device.getGroup())
                .setDevice(device)
                .setTask(JobType.DISCOVERY)
                .setErrorLogs(errorLogs)
                .build());

        // Stored device info is cleared only when at least one connection reported that the device
        // could not be identified over Telnet or SSH; any other error leaves it in place.
        if (!response.getErrorConnections().isEmpty() &&
                //if UNABLE_TO_IDENTIFY_DEVICE errors all connections failed to access the device
                response.getErrorConnections().stream()
                        .anyMatch(errorConnection ->
                                ErrorLog.TELNET_UNABLE_TO_IDENTIFY_DEVICE == errorConnection.getErrorLog() ||
                                        ErrorLog.SSH_UNABLE_TO_IDENTIFY_DEVICE == errorConnection.getErrorLog())) {
            log.debug("Clearing device info '{}'", device);
            device.clearInfo();
        }

        addEvent(new DeviceDiscoveredEvent(device, dhj));
    }

    /**
     * Removing the state from the cache first means responses still arriving for this correlation
     * ID stop at the null check in handleResponse. The summary event goes out at once through the
     * Spring publisher rather than through addEvent. The backup step runs only when the batch
     * asked for it and at least one successfully handled device can still be loaded.
     */
    private void finalizeDiscoveryBatch(String correlationId, BatchExecutionState executionState) {
        log.debug("Finalizing discovery batch operation");

        cache.remove(correlationId);

        // With backup enabled, the success count is passed a second time in the eighth position
        // and BACKUP as the last job type; without backup these are 0 and null.
        BatchExecutionFinishedEvent event = new BatchExecutionFinishedEvent(
                executionState.getBatchSize(),
                0,
                executionState.getCancelledCount(),
                0,
                executionState.getSuccessfullyHandledCount(),
                executionState.getFailedDevices(),
                0,
                executionState.isRunBackup() ? executionState.getSuccessfullyHandledCount() : 0,
                executionState.getUnManaged(),
                JobType.DISCOVERY,
                executionState.isRunBackup() ? JobType.BACKUP : null);

        eventPublisher.publishEvent(event);

        if (executionState.isRunBackup()) {
            Collection<Device> devices = deviceRepo.findAll(executionState.getSuccessfullyHandled());
            if (!devices.isEmpty()) {
                log.debug("Applying '{}'ms delay between end of discovery and start of backup operations", discoveryToBackupDelay);
                // The sleep runs on the response-handler thread while handleResponse still holds
                // the batch lock.
                try {
                    Thread.sleep(discoveryToBackupDelay);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the executor; the backup is then skipped,
                    // not retried.
                    Thread.currentThread().interrupt();
                    log.debug("Thread has been interrupted while applying delay. Skipping backup operation due to this interruption");
                    return;
                }
                log.debug("Running backup on '{}'", devices);
                coreClient.backup(devices);
            }
        }
        log.trace("Cache state after job completion '{}'", cache);
    }

    /**
     * Supplied after construction rather than through the constructor.
     */
    public void setCoreClient(CoreClient coreClient) {
        this.coreClient = coreClient;
    }
}
