/*
 * Declares network scan management: create, update, remove and clone scan configs in a group, run
 * and stop scans, list configs with their states, page scanned devices and add chosen ones as
 * devices. Scanned devices are paged with a count that takes the same config and filter.
 */
package net.dravevan.service.priv;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.ui.Tuple;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.dto.ScannedDevicesAdditionResult;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.ScannedDevice;
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;

public interface PrivateNetworkScanService extends PrivateService {

    NetworkScanConfig createNetworkScanConfig(@NonNull NetworkScanConfig networkScanConfig, @NonNull Group group) throws ServiceException;

    NetworkScanConfig updateNetworkScanConfig(@NonNull NetworkScanConfig networkScanConfig) throws ServiceException;

    void removeNetworkScanConfig(@NonNull NetworkScanConfig networkScanConfig) throws ServiceException;

    NetworkScanConfig cloneNetworkScanConfig(@NonNull NetworkScanConfig originalNetworkScanConfig, @NonNull String name) throws ServiceException;

    /**
     * Returns a future that completes with no value. Callers use it only to learn when the scan
     * ends or fails. stopScan reports its outcome as a boolean.
     */
    ListenableFuture<Void> runScan(@NonNull NetworkScanConfig networkScanConfig);

    boolean stopScan(@NonNull NetworkScanConfig networkScanConfig);

    /**
     * Configs and their scan states come back together from one call as a pair of sets.
     */
    Tuple<Set<NetworkScanConfig>, Set<NetworkScanState>> getNetworkScanConfigs(@NonNull Group group);

    List<ScannedDevice> pageScannedDevices(@NonNull NetworkScanConfig networkScanConfig, String filter, @NonNull Pageable pageable);

    int countScannedDevices(@NonNull NetworkScanConfig networkScanConfig, String filter);

    /**
     * Adds a whole list at once and reports one combined result, with failures raised as
     * ServiceException.
     */
    ScannedDevicesAdditionResult addScannedDevices(@NonNull List<ScannedDevice> scannedDevices) throws ServiceException;

}
