package net.dravevan.business.core;

import java.util.Collection;

import net.dravevan.business.metrics.MetricWriter;
import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.schema.Device;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.schema.NetworkScanConfig;

/**
 * Client for jobs run by the core: discovery, backup, network scans, device interaction, debug
 * mode and device output logging. It also writes core metrics.
 */
public interface CoreClient extends MetricWriter {

    /**
     * Start asynchronous discovery.
     * <b>Note</b> - may not perform discovery synchronously!
     *
     * @param devices to be handled
     */
    DiscoveryBatchRequestSummary discover(Collection<Device> devices, String correlationId);

    /**
     * Start asynchronous backup.
     * <b>Note</b> - may <b>not</b> perform backup synchronously!
     *
     * @param devices to be backed-up
     */
    BackupBatchRequestSummary backup(Collection<Device> devices);

    /**
     * Start asynchronous discovery followed by the backup operation.
     * <b>Note</b> - may <b>not</b> perform discovery and backup synchronously!
     *
     * @param devices to be handled
     */
    DiscoveryBatchRequestSummary discoverAndBackup(Collection<Device> devices, String correlationId);

    /**
     * Cancel all jobs related to the devices.
     *
     * @param devices           to-be cancelled
     * @param allowDeviceUpdate whether the device may be updated on cancellation
     */
    void cancel(Collection<Device> devices, boolean allowDeviceUpdate);

    void runNetworkScan(NetworkScanConfig config) throws ConnectorDisabledException;

    /**
     * Returns true only when a cancel request was sent to the core.
     */
    boolean stopNetworkScan(NetworkScanConfig config);

    /**
     * The implementation returns null when no scan state is cached for the config.
     */
    NetworkScanState getNetworkScanState(NetworkScanConfig config);

    void runDeviceInteraction(InteractionConfig config);

    void runDeviceInteraction(InteractionOutputGroup outputGroup);

    void stopDeviceInteraction(InteractionConfig config);

    /**
     * Debug mode means the core log level is TRACE; disabling sets INFO.
     */
    void enableDebugMode();

    void disableDebugMode();

    boolean isDebugModeEnabled();

    void enableDeviceOutputLogging();

    void disableDeviceOutputLogging();

    boolean isDeviceOutputLogged();
}
