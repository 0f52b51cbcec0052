/*
 * Forwards device jobs from the server to the core API. For each operation, BatchRequestBuilder
 * turns devices or a config into a request. The request goes to Core only when the builder reports
 * it as valid, together with the matching response handler, so results arrive asynchronously. A
 * backup sends devices the builder reports as undiscovered to discovery with backup instead.
 * Before a network scan or interaction runs, its earlier stored results are deleted. Running
 * totals of discovery and backup request sizes are kept in memory, and write adds them, with
 * metrics fetched from the core, to the map it is given.
 */
package net.dravevan.business.core;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import net.dravevan.business.core.builder.BackupBatchRequestBuildResult;
import net.dravevan.business.core.builder.BatchRequestBuilder;
import net.dravevan.business.core.builder.DiscoveryBatchRequestBuildResult;
import net.dravevan.business.core.builder.InteractionBatchRequestBuildResult;
import net.dravevan.business.core.cache.ExecutionCache;
import net.dravevan.business.core.cache.SimpleBatchExecutionState;
import net.dravevan.business.database.repository.InteractedDeviceRepository;
import net.dravevan.business.database.repository.InteractionOutputGroupRepository;
import net.dravevan.business.database.repository.ScannedDeviceRepository;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.schema.Device;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.schema.NetworkScanConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.Core;
import software.pritanor.core_api.ResponseHandler;
import software.pritanor.core_api.data.DeviceOutput;
import software.pritanor.core_api.data.LogLevel;
import software.pritanor.core_api.data.api.BackupResponse;
import software.pritanor.core_api.data.api.CancelInteractionRequest;
import software.pritanor.core_api.data.api.CancelJobBatchRequest;
import software.pritanor.core_api.data.api.CancelScanRequest;
import software.pritanor.core_api.data.api.ChangeLogLevelRequest;
import software.pritanor.core_api.data.api.DiscoveryResponse;
import software.pritanor.core_api.data.api.GetDeviceOutputLoggingResponse;
import software.pritanor.core_api.data.api.GetLogLevelResponse;
import software.pritanor.core_api.data.api.InteractionResponse;
import software.pritanor.core_api.data.api.MetricsRequest;
import software.pritanor.core_api.data.api.MetricsResponse;
import software.pritanor.core_api.data.api.scan.NetworkScanRequest;
import software.pritanor.core_api.data.api.scan.ScanResult;

class CoreClientImpl implements CoreClient {

    private static final Logger log = LoggerFactory.getLogger(CoreClientImpl.class);

    /**
     * Sum of the sizes of all discovery requests sent since startup; it is atomic because several
     * callers may run concurrently, and it is read only by write.
     */
    private final AtomicLong totalDiscoveries = new AtomicLong();

    /**
     * Sum of the sizes of all backup requests sent since startup; it is read only by write.
     */
    private final AtomicLong totalBackups = new AtomicLong();

    private final BatchRequestBuilder batchRequestBuilder;
    private final ExecutionCache cache;

    private final Core core;

    private final ResponseHandler<DiscoveryResponse> discoveryResponseHandler;
    private final ResponseHandler<BackupResponse> backupResponseHandler;

    private final ResponseHandler<ScanResult> scanResponseHandler;

    private final ResponseHandler<InteractionResponse> interactionResponseHandler;

    private final ResponseHandler<DeviceOutput> deviceOutputResponseHandler;

    private final ScannedDeviceRepository scannedDeviceRepo;

    private final InteractionOutputGroupRepository interactionOutputGroupRepo;

    private final InteractedDeviceRepository interactedDeviceRepo;

    /**
     * The discovery handler gets a back reference to this client after construction, because that
     * handler is itself a constructor argument here. The casts assume the injected handler is a
     * TransactionSynchronizationResponseHandler wrapping a DiscoveryResponseHandler; any other
     * type fails with ClassCastException at startup.
     */
    @PostConstruct
    private void init() {
        TransactionSynchronizationResponseHandler handler =
                (TransactionSynchronizationResponseHandler) this.discoveryResponseHandler;
        DiscoveryResponseHandler discoveryHandler =
                (DiscoveryResponseHandler) handler.getDelegate();
        discoveryHandler.setCoreClient(this);
    }

    @Transactional
    @Override
    public DiscoveryBatchRequestSummary discover(Collection<Device> devices, String correlationId) {
        return this.doDiscover(devices, false, correlationId);
    }

    @Transactional
    @Override
    public DiscoveryBatchRequestSummary discoverAndBackup(Collection<Device> devices, String correlationId) {
        return this.doDiscover(devices, true, correlationId);
    }

    @Transactional
    @Override
    public BackupBatchRequestSummary backup(Collection<Device> devices) {
        // The count logged is the input size, before the builder drops duplicates or unmanaged
        // devices.
        log.info("Backing-up {} device(s)", devices.size());

        // The counters stay zero when the builder produces no valid backup request, but unManaged
        // is still taken from the summary below.
        int sentForBackup = 0;
        int duplicate = 0;
        int sentForDiscovery = 0;

        BackupBatchRequestBuildResult buildResult = this.batchRequestBuilder.buildBackupRequest(devices);
        int unManaged = buildResult.getSummary().getUnManaged();

        if (buildResult.hasValidRequest()) {
            this.core.backup(buildResult.getRequest(), this.backupResponseHandler);
            // The total grows by the request size, which may differ from the summary's sent count.
            this.totalBackups.addAndGet(buildResult.getRequest().getSize());
            sentForBackup = buildResult.getSummary().getSent();
            duplicate = buildResult.getSummary().getDuplicityCount();
            sentForDiscovery = buildResult.getSummary().getSentForDiscovery();
        }

        // Undiscovered devices go through discovery with backup enabled and no correlation ID.
        // Duplicate and unmanaged counts are added, but sentForDiscovery is replaced: if the
        // backup summary reported 2 and discovery sends 3, the result holds 3.
        if (buildResult.hasUndiscoveredDevices()) {
            DiscoveryBatchRequestSummary discoveryBatchRequestSummary = this.doDiscover(buildResult.getUndiscoveredDevices(), true, null);
            duplicate += discoveryBatchRequestSummary.getDuplicityCount();
            sentForDiscovery = discoveryBatchRequestSummary.getSent();
            unManaged += discoveryBatchRequestSummary.getUnManaged();
        }

        // The third and fourth counts are always zero in this method.
        return new BackupBatchRequestSummary(sentForBackup, duplicate, 0, 0, sentForDiscovery, unManaged);
    }

    @Override
    public void cancel(Collection<Device> devices, boolean allowDeviceUpdate) {
        final CancelJobBatchRequest request = this.batchRequestBuilder.buildCancelRequest(devices, allowDeviceUpdate);

        // The core is called only when the builder found at least one device to cancel.
        if (request.hasCancelDevices()) {
            log.info("Cancelling job request for {} devices", request.getCancelDevices().size());
            this.core.cancelJob(request);
        }
    }

    @Override
    public void runNetworkScan(NetworkScanConfig config) throws ConnectorDisabledException {
        log.info("Scanning network, config ID {} with {} subnets", config.getId(), config.getSubnets().size());

        // Earlier scan results for this config are deleted before the request is built, so they
        // are gone even when no scan targets result.
        this.scannedDeviceRepo.deleteAll(config);

        final NetworkScanRequest request = this.batchRequestBuilder.buildScanRequest(config);

        if (request.hasScanTargets()) {
            this.core.networkScan(request, this.scanResponseHandler);
        }

    }

    @Override
    public boolean stopNetworkScan(NetworkScanConfig config) {
        log.info("Stopping network scan");

        // Returns true only when a valid cancel request was built and sent; that does not confirm
        // that the scan has stopped.
        final CancelScanRequest request = this.batchRequestBuilder.buildCancelScanRequest(config);

        if (request.isValid()) {
            this.core.cancelNetworkScan(request);
            return true;
        }
        return false;
    }

    @Override
    public NetworkScanState getNetworkScanState(NetworkScanConfig config) {
        log.debug("Getting network scan state for {}", config);

        // The scan's progress state is looked up by the config's ID; null means no scan for this
        // config is being tracked.
        final SimpleBatchExecutionState state = this.cache.getSimpleExecutionState(config.getId());

        if (Objects.nonNull(state)) {
            // Progress is the handled count divided by the batch size in float, e.g. 3 of 12 gives
            // 0.25; a batch size of zero yields NaN or Infinity rather than an exception.
            return NetworkScanState.builder()
                    .scanId(config.getId())
                    .progress((float) state.getHandled() / (float) state.getBatchSize())
                    .status(1)
                    .build();
        } else {
            return null;
        }
    }

    @Override
    public void runDeviceInteraction(InteractionConfig config) {
        log.info("Running device interaction for {} devices", config.getDevices().size());

        // Output groups are read first, so their interacted devices can be deleted before the
        // groups of this config are removed.
        final Iterable<InteractionOutputGroup> allOutputGroups = this.interactionOutputGroupRepo.findAllByInteractionConfig(config);
        this.interactedDeviceRepo.deleteAllByInteractionOutputGroupIsIn(allOutputGroups);
        this.interactionOutputGroupRepo.deleteAllByInteractionConfig(config);

        final InteractionBatchRequestBuildResult requestBuildResult = this.batchRequestBuilder.buildInteractionRequest(config);

        if (requestBuildResult.hasValidRequest()) {
            this.core.deviceInteraction(requestBuildResult.getRequest(), this.interactionResponseHandler);
        }
    }

    @Override
    public void runDeviceInteraction(InteractionOutputGroup outputGroup) {
        // The request is built from the output group before this config's stored groups and
        // interacted devices are deleted.
        final InteractionBatchRequestBuildResult requestBuildResult = this.batchRequestBuilder.buildInteractionRequest(outputGroup);

        log.info("Running device interaction for {} devices", requestBuildResult.getRequest().getDiscoveredDevices().size());

        InteractionConfig config = outputGroup.getInteractionConfig();
        final Iterable<InteractionOutputGroup> allOutputGroups = this.interactionOutputGroupRepo.findAllByInteractionConfig(config);
        this.interactedDeviceRepo.deleteAllByInteractionOutputGroupIsIn(allOutputGroups);
        this.interactionOutputGroupRepo.deleteAllByInteractionConfig(config);

        if (requestBuildResult.hasValidRequest()) {
            this.core.deviceInteraction(requestBuildResult.getRequest(), this.interactionResponseHandler);
        }
    }

    @Override
    public void stopDeviceInteraction(InteractionConfig config) {
        log.info("Stopping device interaction");

        final CancelInteractionRequest request = this.batchRequestBuilder.buildCancelInteractionRequest(config);

        if (request.isValid()) {
            this.core.cancelInteraction(request);
        }
    }

    @Override
    public void enableDebugMode() {
        // Debug mode means the core's TRACE log level, and disabling it sets INFO.
        this.core.changeLogLevel(ChangeLogLevelRequest.builder().logLevel(LogLevel.TRACE).build());
    }

    @Override
    public void disableDebugMode() {
        this.core.changeLogLevel(ChangeLogLevelRequest.builder().logLevel(LogLevel.INFO).build());
    }

    @Override
    public boolean isDebugModeEnabled() {
        final GetLogLevelResponse response = this.core.getLogLevel();
        // Any level other than TRACE, including DEBUG, counts as disabled.
        return LogLevel.TRACE.equals(response.getLogLevel());
    }

    @Override
    public void enableDeviceOutputLogging() {
        // Device output from the core is routed to the injected device output handler until
        // logging is disabled.
        this.core.enableDeviceOutputLogging(this.deviceOutputResponseHandler);
    }

    @Override
    public void disableDeviceOutputLogging() {
        this.core.disableDeviceOutputLogging();
    }

    @Override
    public boolean isDeviceOutputLogged() {
        final GetDeviceOutputLoggingResponse response = this.core.getDeviceOutputLogging();
        return response.getEnabled();
    }

    /**
     * Shared by discover, discoverAndBackup and the undiscovered path of backup; shouldRunBackup
     * is passed to the builder along with the correlation ID.
     */
    private DiscoveryBatchRequestSummary doDiscover(Collection<Device> devices, boolean shouldRunBackup, String correlationId) {
        log.info("Discovering {} devices", devices.size());

        final DiscoveryBatchRequestBuildResult buildResult = this.batchRequestBuilder.buildDiscoveryRequest(devices, shouldRunBackup, correlationId);

        if (buildResult.hasValidRequest()) {
            this.core.discover(buildResult.getRequest(), this.discoveryResponseHandler);
            this.totalDiscoveries.addAndGet(buildResult.getRequest().getSize());
        }

        // The builder's summary is returned even when nothing was sent, so callers still see
        // duplicate and unmanaged counts.
        return buildResult.getSummary();
    }

    /**
     * Each call adds the local totals and then queries the core for fresh metrics, overwriting any
     * values already in the map under the same keys.
     */
    @Override
    public void write(Map<MetricsType, Object> metrics) {
        log.debug("Writing core metrics");

        metrics.put(MetricsType.SERVER_DISCOVERY_TOTAL, this.totalDiscoveries.get());
        metrics.put(MetricsType.SERVER_BACKUP_TOTAL, this.totalBackups.get());

        final MetricsResponse coreMetrics = this.core.metrics(new MetricsRequest());
        metrics.put(MetricsType.CORE_DURATION_DISCOVERY_MIN, coreMetrics.getMinDiscoveryDuration());
        metrics.put(MetricsType.CORE_DURATION_DISCOVERY_AVG, coreMetrics.getAvgDiscoveryDuration());
        metrics.put(MetricsType.CORE_DURATION_DISCOVERY_MAX, coreMetrics.getMaxDiscoveryDuration());

        metrics.put(MetricsType.CORE_DURATION_BACKUP_MIN, coreMetrics.getMinBackupDuration());
        metrics.put(MetricsType.CORE_DURATION_BACKUP_AVG, coreMetrics.getAvgBackupDuration());
        metrics.put(MetricsType.CORE_DURATION_BACKUP_MAX, coreMetrics.getMaxBackupDuration());
        metrics.put(MetricsType.CORE_RUNNING_DISCOVERY, coreMetrics.getDiscoveryRunning());
        metrics.put(MetricsType.CORE_RUNNING_BACKUP, coreMetrics.getBackupRunning());
        metrics.put(MetricsType.CORE_RUNNING_SCAN, coreMetrics.getScanRunning());
        metrics.put(MetricsType.CORE_RUNNING_INTERACTION, coreMetrics.getInteractionRunning());

        metrics.put(MetricsType.CORE_LOAD_DISCOVERY, coreMetrics.getDiscoveryLoad());
        metrics.put(MetricsType.CORE_LOAD_BACKUP, coreMetrics.getBackupLoad());
        metrics.put(MetricsType.CORE_LOAD_SCAN, coreMetrics.getScanLoad());
        metrics.put(MetricsType.CORE_LOAD_INTERACTION, coreMetrics.getInteractionLoad());

    }

    public CoreClientImpl(
            BatchRequestBuilder batchRequestBuilder,
            ExecutionCache cache,
            Core core,
            ResponseHandler<DiscoveryResponse> discoveryResponseHandler,
            ResponseHandler<BackupResponse> backupResponseHandler,
            ResponseHandler<ScanResult> scanResponseHandler,
            ResponseHandler<InteractionResponse> interactionResponseHandler,
            ResponseHandler<DeviceOutput> deviceOutputResponseHandler,
            ScannedDeviceRepository scannedDeviceRepo,
            InteractionOutputGroupRepository interactionOutputGroupRepo,
            InteractedDeviceRepository interactedDeviceRepo) {
        this.batchRequestBuilder = batchRequestBuilder;
        this.cache = cache;
        this.core = core;
        this.discoveryResponseHandler = discoveryResponseHandler;
        this.backupResponseHandler = backupResponseHandler;
        this.scanResponseHandler = scanResponseHandler;
        this.interactionResponseHandler = interactionResponseHandler;
        this.deviceOutputResponseHandler = deviceOutputResponseHandler;
        this.scannedDeviceRepo = scannedDeviceRepo;
        this.interactionOutputGroupRepo = interactionOutputGroupRepo;
        this.interactedDeviceRepo = interactedDeviceRepo;
    }
}
