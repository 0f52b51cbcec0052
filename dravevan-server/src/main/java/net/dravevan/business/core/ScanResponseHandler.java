/*
 * Handles each per-address network scan result asynchronously inside a transaction. The batch
 * state is looked up by correlation id and the config by its id; under the state's lock the
 * response is counted, a ScannedDevice is saved when ping, SSH or telnet is reported available,
 * and a ScannedDeviceCreatedEvent is published if the config adds discovered devices. Every
 * handled response queues a progress event; the response that completes the batch also drops the
 * cached state, stamps the last scan time, publishes a finished event with the device count, and
 * marks the discovery batch with the same correlation id as no longer growing before asking the
 * discovery handler to finalize it.
 */
package net.dravevan.business.core;

import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import net.dravevan.business.core.cache.BatchExecutionState;
import net.dravevan.business.core.cache.ExecutionCache;
import net.dravevan.business.core.cache.SimpleBatchExecutionState;
import net.dravevan.business.core.event.AbstractEventProducer;
import net.dravevan.business.core.event.NetworkScanFinishedEvent;
import net.dravevan.business.core.event.NetworkScanProgressEvent;
import net.dravevan.business.core.event.ScannedDeviceCreatedEvent;
import net.dravevan.business.database.repository.NetworkScanConfigRepository;
import net.dravevan.business.database.repository.ScannedDeviceRepository;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.ScannedDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.api.scan.ScanResult;

/**
 * ResponseHandler for network scan.
 */
public class ScanResponseHandler extends AbstractEventProducer implements ResponseHandler<ScanResult> {

    private static final Logger log = LoggerFactory.getLogger(ScanResponseHandler.class);

    private final ApplicationEventPublisher eventPublisher;
    private final ExecutionCache cache;
    private final NetworkScanConfigRepository networkScanConfigRepo;
    private final ScannedDeviceRepository scannedDeviceRepo;
    private final DiscoveryResponseHandler discoveryResponseHandler;

    @Override
    @Async("coreResponseHandlerExecutor")
    @Transactional
    public void handleResponse(final ScanResult response) {
        log.debug("Handling response '{}'", response);
        // Without cached state the response cannot be related to a running batch, so it is dropped
        // without counting.
        SimpleBatchExecutionState state = this.cache.getSimpleExecutionState(response.getCorrelationId());
        if (Objects.isNull(state)) {
            log.debug("Unable to handle scan response. SimpleExecutionState not found in cache!");
            return;
        }

        Long scanConfigId = response.getConfigId();
        NetworkScanConfig config = this.networkScanConfigRepo.findOne(scanConfigId);
        if (Objects.isNull(config)) {
            log.debug("Unable to handle scan response. NetworkScanConfig with id '{}' not found in cache!", scanConfigId);
            this.cache.removeSimpleExecutionState(scanConfigId);
            return;
        }

        // Responses of one batch are handled concurrently on the async executor; the lock keeps
        // the increment, the progress read and the completion check on one consistent count.
        final ReentrantLock lock = state.getLock();
        lock.lock();

        try {
            // Counted before the failure check, so failed responses still advance progress toward
            // completion.
            state.incrementHandled();

            boolean createScannedDevice = false;
            if (!response.isUnexpectedFailed()) {

                // A null flag counts as false: ping null and SSH true still creates a device,
                // while all three null or false creates none.
                createScannedDevice = (response.getPingAvailable() != null && response.getPingAvailable()) ||
                        (response.getSshAvailable() != null && response.getSshAvailable()) ||
                        (response.getTelnetAvailable() != null && response.getTelnetAvailable());

                if (createScannedDevice) {
                    ScannedDevice scannedDevice;

                    log.debug("Creating scanned device");
                    scannedDevice = this.createScannedDevice(response, config);

                    if (config.isAddDiscoveredDevices()) {
                        log.debug("Adding scanned device");
                        this.eventPublisher.publishEvent(new ScannedDeviceCreatedEvent(response.getConfigId(), scannedDevice));
                    }
                }
            }

            NetworkScanProgressEvent event = new NetworkScanProgressEvent();
            // Progress is the handled share as a float: 64 handled of a 256 batch gives 0.25, and
            // the last response gives 1.0.
            NetworkScanState.NetworkScanStateBuilder scanStateBuilder = NetworkScanState.builder()
                    .scanId(response.getConfigId())
                    .progress(((float) state.getHandled()) / state.getBatchSize())
                    .scannedDeviceCreated(createScannedDevice);

            // Only the response that brings the batch to completion runs the finalization below.
            if (state.isComplete()) {
                log.debug("Finalizing network scan batch operation");
                this.cache.removeSimpleExecutionState(scanConfigId);
                // Stored as epoch seconds, not milliseconds.
                config.setLastScanTimestamp(Instant.now().getEpochSecond());

                int scannedDevicesCount = this.scannedDeviceRepo.countScannedDevices(config);
                this.eventPublisher.publishEvent(new NetworkScanFinishedEvent(config, scannedDevicesCount));

                // The discovery state shares the scan's correlation id; when there is none, the
                // scan alone is finalized.
                BatchExecutionState discoveryExecutionState = this.cache.getExecutionState(response.getCorrelationId());
                if (Objects.nonNull(discoveryExecutionState)) {
                    ReentrantLock stateLock = discoveryExecutionState.getLock();
                    try {
                        stateLock.lock();
                        log.debug("Disabling updating of discovery batch execution state");
                        // Set under the discovery state's own lock and before finalizeIfComplete,
                        // so the discovery batch size is frozen when completion is checked.
                        discoveryExecutionState.setDoneUpdatingBatchSize(true);
                    } finally {
                        stateLock.unlock();
                    }

                    this.discoveryResponseHandler.finalizeIfComplete(response.getCorrelationId(), discoveryExecutionState);
                }
                // Only the completing progress event carries the config, paired with status 0;
                // every other response sends status 1.
                event.setConfig(config);
                scanStateBuilder.status(0);
            } else {
                scanStateBuilder.status(1);
            }

            event.setState(scanStateBuilder.build());
            // Queued through the inherited event producer while the batch lock is still held, so
            // events of one batch are queued in handling order.
            this.addEvent(event);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Copies the address, reverse DNS and the three availability flags from the result, links the
     * config and returns the entity as saved by the repository.
     */
    private ScannedDevice createScannedDevice(final ScanResult response, final NetworkScanConfig config) {
        ScannedDevice scannedDevice = new ScannedDevice();

        scannedDevice.setScanConfig(config);
        scannedDevice.setAddress(response.getAddress());
        scannedDevice.setReverseDns(response.getReverseDns());
        scannedDevice.setPingAvailable(response.getPingAvailable());
        scannedDevice.setSshAvailable(response.getSshAvailable());
        scannedDevice.setTelnetAvailable(response.getTelnetAvailable());

        return this.scannedDeviceRepo.save(scannedDevice);
    }

    public ScanResponseHandler(
            ApplicationEventPublisher eventPublisher,
            ExecutionCache cache,
            NetworkScanConfigRepository networkScanConfigRepo,
            ScannedDeviceRepository scannedDeviceRepo,
            DiscoveryResponseHandler discoveryResponseHandler
    ) {
        this.eventPublisher = eventPublisher;
        this.cache = cache;
        this.networkScanConfigRepo = networkScanConfigRepo;
        this.scannedDeviceRepo = scannedDeviceRepo;
        this.discoveryResponseHandler = discoveryResponseHandler;
    }
}
