/*
 * Declares the contract between the server and the core. The four job kinds (discovery, backup,
 * network scan and device interaction) return nothing and hand their results to a ResponseHandler.
 * Metrics, log level and output-logging state come back directly from the call. Each job kind has
 * a matching cancel call.
 */
package software.pritanor.core_api;

import software.pritanor.core_api.data.DeviceOutput;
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

/**
 * Operations the server asks of the core. Results of the asynchronous jobs come back through the
 * given handlers.
 */
public interface Core {

    /**
     * DiscoveryResponse describes a single device by id and address, while the request holds a
     * whole batch of devices.
     */
    void discover(DiscoveryBatchRequest request, ResponseHandler<DiscoveryResponse> handler);

    void backup(BackupBatchRequest request, ResponseHandler<BackupResponse> handler);

    /**
     * Names the devices to stop by id and address rather than by a batch's correlation ID.
     */
    void cancelJob(CancelJobBatchRequest request);

    /**
     * Synchronous, unlike the job calls; MetricsRequest carries no fields.
     */
    MetricsResponse metrics(MetricsRequest request);

    /**
     * Each ScanResult covers one address and repeats the request's correlation ID and config ID.
     */
    void networkScan(NetworkScanRequest request, ResponseHandler<ScanResult> responseHandler);

    void cancelNetworkScan(CancelScanRequest request);

    void deviceInteraction(InteractionBatchRequest request, ResponseHandler<InteractionResponse> handler);

    void cancelInteraction(CancelInteractionRequest request);

    void changeLogLevel(ChangeLogLevelRequest request);

    GetLogLevelResponse getLogLevel();

    /**
     * disableDeviceOutputLogging and getDeviceOutputLogging are the matching off switch and state
     * query.
     */
    void enableDeviceOutputLogging(ResponseHandler<DeviceOutput> handler);

    void disableDeviceOutputLogging();

    GetDeviceOutputLoggingResponse getDeviceOutputLogging();
}
