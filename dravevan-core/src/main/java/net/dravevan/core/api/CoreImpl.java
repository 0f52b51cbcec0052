/*
 * Turns core API requests into background work on four thread pools (discovery, backup, network
 * scan, device interaction) and also serves metrics, log level and device-output logging controls.
 * Discovery and backup submit one task per device and use a CompositeJobIdTracker keyed by device
 * ID and address to turn away duplicates. Network scans and interactions use a
 * CountDownJobIdTracker keyed by correlation ID, holding the number of targets. Both trackers come
 * from jobTrackerFactory, which hands out one instance per class, so the cancel methods reach the
 * same state as the start methods. Each request method returns once its tasks are submitted.
 */
package net.dravevan.core.api;

import ch.qos.logback.classic.Level;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.api.handler.BackupRequstHandler;
import net.dravevan.core.api.handler.DiscoveryRequestHandler;
import net.dravevan.core.api.handler.InteractionRequestHandler;
import net.dravevan.core.api.handler.scan.AddressScanRequestHandler;
import net.dravevan.core.api.handler.scan.AddressScannerFactory;
import net.dravevan.core.api.handler.scan.NetworkScanRequestToAddressScanRequestConverter;
import net.dravevan.core.service.backup.BackupService;
import net.dravevan.core.service.discovery.DiscoveryService;
import net.dravevan.core.service.interact.CliInteractionService;
import net.dravevan.core.util.LogLevelMapper;
import net.dravevan.core.util.metrics.JobDurationMetrics;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import software.pritanor.core_api.Core;
import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.ConnectorConfigDto;
import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.data.DeviceOutput;
import software.pritanor.core_api.data.EnablePassword;
import software.pritanor.core_api.data.api.BackupBatchRequest;
import software.pritanor.core_api.data.api.BackupResponse;
import software.pritanor.core_api.data.api.CancelInteractionRequest;
import software.pritanor.core_api.data.api.CancelJobBatchRequest;
import software.pritanor.core_api.data.api.CancelScanRequest;
import software.pritanor.core_api.data.api.ChangeLogLevelRequest;
import software.pritanor.core_api.data.api.DiscoveryBatchRequest;
import software.pritanor.core_api.data.api.DiscoveryResponse;
import software.pritanor.core_api.data.api.GetDeviceOutputLoggingResponse;
import software.pritanor.core_api.data.api.GetLogLevelResponse;
import software.pritanor.core_api.data.api.InteractionBatchRequest;
import software.pritanor.core_api.data.api.InteractionResponse;
import software.pritanor.core_api.data.api.MetricsRequest;
import software.pritanor.core_api.data.api.MetricsResponse;
import software.pritanor.core_api.data.api.scan.NetworkScanRequest;
import software.pritanor.core_api.data.api.scan.ScanResult;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Lombok's builder sets every field, and there is no other constructor logic, so any field left
 * out of the builder stays null.
 */
@Slf4j
@Builder
class CoreImpl implements Core {

    /**
     * This is the logger name whose level changeLogLevel sets and getLogLevel reads.
     */
    private static final String CORE_PACKAGE_NAME = "net.dravevan.core";

    private final ThreadPoolTaskExecutor discoveryTaskExecutor;

    private final Map<ConnectorType, DiscoveryService> discoveryServices;

    private final JobDurationMetrics discoveryMetrics;

    private final ThreadPoolTaskExecutor backupTaskExecutor;

    private final Map<ConnectorType, BackupService> backupServices;

    private final JobDurationMetrics backupMetrics;

    private final ThreadPoolTaskExecutor networkScanTaskExecutor;

    private final AddressScannerFactory addressScannerFactory;

    private final NetworkScanRequestToAddressScanRequestConverter networkScanRequestConverter;

    private final ThreadPoolTaskExecutor interactTaskExecutor;

    private final CliInteractionService interactionService;

    private final JobTrackerFactory jobTrackerFactory;

    private final DravevanCoreProperties coreProperties;

    private final ConfigurableLogbackLoggingSystem loggingSystem;

    /**
     * This field is written by enable/disableDeviceOutputLogging and read by the request methods,
     * which may run on other threads. Each task gets the value current at submission time.
     */
    private volatile ResponseHandler<DeviceOutput> deviceOutputResponseHandler;

    @Override
    public void discover(DiscoveryBatchRequest request, ResponseHandler<DiscoveryResponse> handler) {
        log.debug("Received '{}'", request);
        // The factory caches one instance per class, so discover, backup and cancelJob all act on
        // this same tracking state.
        CompositeJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CompositeJobIdTracker.class);

        request.getUndiscoveredDevices().forEach(device -> {
            // A refused device gets no task and nothing is sent to the handler. The return leaves
            // only the lambda, so the rest of the batch still runs.
            if (!jobTracker.startTrack(device.getId(), device.getAddress())) {
                log.warn("Another job is running for '{}'", device.getAddress());
                return;
            }

            // A credential bound to the device overrides the batch. If one is bound, the list
            // holds just that credential; if it is null, the request's common credentials are
            // used.
            List<Credential> credentials = Objects.isNull(device.getBoundCredential())
                    ? request.getCommonCredentials() : Collections.singletonList(device.getBoundCredential());
            List<EnablePassword> enablePasswords = Objects.isNull(device.getBoundEnablePassword())
                    ? request.getCommonEnablePasswords() : Collections.singletonList(device.getBoundEnablePassword());
            // An empty connector list on the device falls back to the request's connectors. A
            // non-empty device list replaces them entirely.
            Collection<ConnectorConfigDto> connectorConfigs = device.getConnectorConfigs().isEmpty()
                    ? request.getConnectors() : device.getConnectorConfigs();

            // submit returns at once and the handler runs later on a discovery pool thread. The
            // device-output handler is read now, so later enabling or disabling does not change
            // this task.
            discoveryTaskExecutor.submit(
                    DiscoveryRequestHandler.builder()
                            .correlationId(request.getCorrelationId())
                            .device(device)
                            .credentials(credentials)
                            .enablePasswords(enablePasswords)
                            .connectorConfigs(connectorConfigs)
                            .jobTrackerFactory(jobTrackerFactory)
                            .discoveryMetrics(discoveryMetrics)
                            .discoveryServices(discoveryServices)
                            .deviceOutputResponseHandler(deviceOutputResponseHandler)
                            .handler(handler)
                            .build()
            );
        });
    }

    @Override
    public void backup(BackupBatchRequest request, ResponseHandler<BackupResponse> handler) {
        log.debug("Received '{}'", request);
        CompositeJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CompositeJobIdTracker.class);

        // Each discovered device goes through the same duplicate check as in discover.
        request.getDiscoveredDevices().forEach(device -> {
            if (!jobTracker.startTrack(device.getId(), device.getAddress())) {
                log.warn("Another job is running for '{}'", device.getAddress());
                return;
            }

            // Unlike discover, no credentials, enable passwords or connector lists are resolved
            // here. The task gets only the device, the metrics and the services.
            backupTaskExecutor.submit(
                    BackupRequstHandler.builder()
                            .correlationId(request.getCorrelationId())
                            .device(device)
                            .jobTrackerFactory(jobTrackerFactory)
                            .backupMetrics(backupMetrics)
                            .backupServices(backupServices)
                            .deviceOutputResponseHandler(deviceOutputResponseHandler)
                            .handler(handler)
                            .build()
            );
        });
    }

    @Override
    public void cancelJob(CancelJobBatchRequest request) {
        log.info("Canceling '{}' jobs", request.getCancelDevices().size());

        CompositeJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CompositeJobIdTracker.class);

        // Each device is stopped by its ID and address on the shared tracker. No executor queue is
        // touched here.
        request.getCancelDevices().forEach(
                job -> jobTracker.stopTrack(job.getId(), job.getAddress())
        );
    }

    @Override
    public MetricsResponse metrics(MetricsRequest request) {
        log.debug("Received '{}'", request);

        JobDurationMetrics.JobMetrics currentDiscoveryMetrics = discoveryMetrics.getMetrics();
        JobDurationMetrics.JobMetrics currentBackupMetrics = backupMetrics.getMetrics();

        // Load is the percentage of the maximum pool threads that are busy, truncated by integer
        // division. For example, 3 active threads out of a maximum of 8 gives 300 / 8 = 37.
        int discoveryLoad = discoveryTaskExecutor.getActiveCount() * 100 / discoveryTaskExecutor.getMaxPoolSize();
        int backupLoad = backupTaskExecutor.getActiveCount() * 100 / backupTaskExecutor.getMaxPoolSize();
        int scanLoad = networkScanTaskExecutor.getActiveCount() * 100 / networkScanTaskExecutor.getMaxPoolSize();
        int interactionLoad = interactTaskExecutor.getActiveCount() * 100 / interactTaskExecutor.getMaxPoolSize();

        // The running count is busy threads plus tasks waiting in the queue, so 3 active and 5
        // queued gives 8. The two values are read separately, so the sum is a snapshot.
        int runningDiscoveries = discoveryTaskExecutor.getActiveCount()
                + discoveryTaskExecutor.getThreadPoolExecutor().getQueue().size();
        int runningBackups = backupTaskExecutor.getActiveCount()
                + backupTaskExecutor.getThreadPoolExecutor().getQueue().size();
        int runningScans = networkScanTaskExecutor.getActiveCount()
                + networkScanTaskExecutor.getThreadPoolExecutor().getQueue().size();
        int runningInteractions = interactTaskExecutor.getActiveCount()
                + interactTaskExecutor.getThreadPoolExecutor().getQueue().size();

        return MetricsResponse.builder()
                .minDiscoveryDuration(currentDiscoveryMetrics.getMinDuration())
                .avgDiscoveryDuration(currentDiscoveryMetrics.getAvgDuration())
                .maxDiscoveryDuration(currentDiscoveryMetrics.getMaxDuration())
                .minBackupDuration(currentBackupMetrics.getMinDuration())
                .avgBackupDuration(currentBackupMetrics.getAvgDuration())
                .maxBackupDuration(currentBackupMetrics.getMaxDuration())
                .discoveryLoad(discoveryLoad)
                .backupLoad(backupLoad)
                .scanLoad(scanLoad)
                .interactionLoad(interactionLoad)
                .discoveryRunning(runningDiscoveries)
                .backupRunning(runningBackups)
                .scanRunning(runningScans)
                .interactionRunning(runningInteractions)
                .build();
    }

    @Override
    public void networkScan(NetworkScanRequest request, ResponseHandler<ScanResult> responseHandler) {
        log.info("Handling network scan request with correlation ID '{}' and '{}' scan targets",
                request.getCorrelationId(), request.getScanTargets().size());
        log.debug("Request'{}'", request);

        // This tracker instance is shared with deviceInteraction and both cancel methods, all
        // keyed by correlation ID. A scan and an interaction using the same ID therefore exclude
        // each other.
        CountDownJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CountDownJobIdTracker.class);

        // The count starts at the number of scan targets so it can be lowered once per target. A
        // correlation ID that still has an entry causes the whole request to be refused.
        if (!jobTracker.startTrack(request.getCorrelationId(), request.getScanTargets().size())) {
            log.warn("Network scan with correlation ID '{}' already running, cancelling request", request.getCorrelationId());
            return;
        }

        // Each target becomes its own task with its own converted request. All the tasks share the
        // tracker and the response handler.
        request.getScanTargets().forEach(scanTarget ->
                networkScanTaskExecutor.submit(AddressScanRequestHandler.builder()
                        .addressScanRequest(
                                networkScanRequestConverter.convert(request, scanTarget)
                        ).addressScannerFactory(addressScannerFactory)
                        .jobTracker(jobTracker).responseHandler(responseHandler)
                        .build())
        );

    }

    @Override
    public void cancelNetworkScan(CancelScanRequest request) {
        log.debug("Received '{}'", request);

        CountDownJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CountDownJobIdTracker.class);

        // Removing the entry makes isTracking false for this ID and lets a new request with the
        // same correlation ID start.
        jobTracker.stopTracking(request.getCorrelationId());
    }

    @Override
    public void deviceInteraction(InteractionBatchRequest request, ResponseHandler<InteractionResponse> handler) {
        log.debug("Received '{}'", request);

        CountDownJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CountDownJobIdTracker.class);

        // This is the same duplicate rule as networkScan, counted by devices. A refused request
        // returns without logging or responding.
        if (!jobTracker.startTrack(request.getCorrelationId(), request.getDiscoveredDevices().size())) {
            return;
        }

        log.info("Running configuration push to '{}' devices", request.getDiscoveredDevices().size());

        request.getDiscoveredDevices().forEach(discoveredDevice -> {
            // Every device gets the same commands, config ID and enable/configure mode flags.
            interactTaskExecutor.submit(InteractionRequestHandler.builder()
                    .correlationId(request.getCorrelationId())
                    .configId(request.getConfigId())
                    .device(discoveredDevice)
                    .commands(request.getCommands())
                    .requireEnableMode(request.getRequireEnableMode())
                    .requireConfigureMode(request.getRequireConfigureMode())
                    .jobTracker(jobTracker)
                    .interactionService(interactionService)
                    .deviceOutputResponseHandler(deviceOutputResponseHandler)
                    .responseHandler(handler)
                    .build()
            );
        });
    }

    @Override
    public void cancelInteraction(CancelInteractionRequest request) {
        log.debug("Received '{}'", request);
        CountDownJobIdTracker jobTracker = jobTrackerFactory.getJobTracker(CountDownJobIdTracker.class);

        jobTracker.stopTracking(request.getCorrelationId());
    }

    @Override
    public void changeLogLevel(ChangeLogLevelRequest request) {
        log.info("Received '{}'", request);
        // In Logback, loggers below this package that have no level of their own inherit the new
        // level.
        loggingSystem.setLoggerLevel(CORE_PACKAGE_NAME, LogLevelMapper.getLevel(request.getLogLevel()));
    }

    @Override
    public GetLogLevelResponse getLogLevel() {
        // The Logback level is mapped back to the API's own log level type for the response.
        Level loggerLevel = loggingSystem.getLoggerLevel(CORE_PACKAGE_NAME);
        return GetLogLevelResponse.builder()
                .logLevel(LogLevelMapper.getLogLevel(loggerLevel))
                .build();
    }

    @Override
    public void enableDeviceOutputLogging(ResponseHandler<DeviceOutput> handler) {
        log.warn("Enabling device output logging");
        // Only one handler is held at a time, so a second call replaces the first. Only jobs
        // submitted after this call receive it.
        this.deviceOutputResponseHandler = handler;
    }

    @Override
    public void disableDeviceOutputLogging() {
        log.info("Disabling device output logging");
        // Jobs already submitted keep the handler they were given.
        this.deviceOutputResponseHandler = null;
    }

    @Override
    public GetDeviceOutputLoggingResponse getDeviceOutputLogging() {
        return GetDeviceOutputLoggingResponse.builder()
                .enabled(Objects.nonNull(deviceOutputResponseHandler) ? Boolean.TRUE : Boolean.FALSE)
                .build();
    }

}
