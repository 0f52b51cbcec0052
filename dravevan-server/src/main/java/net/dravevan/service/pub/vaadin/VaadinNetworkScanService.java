package net.dravevan.service.pub.vaadin;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.ui.Tuple;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.dto.ScannedDevicesAdditionResult;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.ScannedDevice;
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * Public service for scanning networks to discover devices on them from UI module.
 */
public interface VaadinNetworkScanService extends PublicService {

    /**
     * Creates {@link NetworkScanConfig} from given config and group.
     *
     * @param config Config to create
     * @param group {@link Group} to be used to create {@link NetworkScanConfig}.
     * @return Created {@link NetworkScanConfig}
     * @throws ServiceException when {@link NetworkScanConfig} cannot be created
     */
    NetworkScanConfig createNetworkScanConfig(@NonNull NetworkScanConfig config, @NonNull Group group) throws ServiceException;

    /**
     * Updates given {@link NetworkScanConfig}.
     *
     * @param config Data with which given {@link NetworkScanConfig} will be updated.
     * @return {@link NetworkScanConfig} which was updated.
     * @throws ServiceException when {@link NetworkScanConfig} cannot be updated
     */
    NetworkScanConfig updateNetworkScanConfig(@NonNull NetworkScanConfig config) throws ServiceException;

    /**
     * Removes given {@link NetworkScanConfig}.
     *
     * @param config Config to remove.
     */
    void removeNetworkScanConfig(@NonNull NetworkScanConfig config) throws ServiceException;

    /**
     * Clones given {@link NetworkScanConfig} with given name.
     *
     * @param config {@link NetworkScanConfig} to clone.
     * @param name Name used for cloned {@link NetworkScanConfig}.
     * @return Cloned {@link NetworkScanConfig} with given name.
     */
    NetworkScanConfig cloneNetworkScanConfig(@NonNull NetworkScanConfig config, @NonNull String name) throws ServiceException;

    /**
     * Runs scans defined by given {@link NetworkScanConfig}. Returned future completes after scanning.
     *
     * @param config Config of scan.
     * @return Future of execution.
     */
    ListenableFuture<Void> runScan(@NonNull NetworkScanConfig config);

    /**
     * Stops scan defined of given {@link NetworkScanConfig}. Returns boolean indicating if scan was successfully
     * stopped.
     *
     * @param config {@link NetworkScanConfig} of which we want to stop scanning.
     * @return Returns boolean indicating if scan was successfully stopped.
     */
    boolean stopScan(@NonNull NetworkScanConfig config);

    /**
     * Fetch database for {@link NetworkScanConfig} in given {@link Group}.
     * Returns {@link Tuple} containing set of {@link NetworkScanConfig} and set of {@link NetworkScanState}.
     *
     * @param group {@link Group} in which are fetched {@link NetworkScanConfig} and {@link NetworkScanState}.
     * @return {@link Tuple} containing configs in {@link Group} and their {@link NetworkScanState}.
     */
    Tuple<Set<NetworkScanConfig>, Set<NetworkScanState>> getNetworkScanConfigs(@NonNull Group group);

    /**
     * Fetch database for {@link ScannedDevice} of given {@link NetworkScanConfig}.
     * Returns list of {@link ScannedDevice} of given {@link NetworkScanConfig} with number of devices specified
     * by given {@link Pageable}.
     *
     * @param scanConfig {@link NetworkScanConfig} for which are we fetching {@link ScannedDevice}.
     * @param search {@link String} containing to search for in address.
     * @param pageable {@link Pageable} for limiting size of returned list.
     * @return {@link List} with fetched {@link ScannedDevice}.
     */
    List<ScannedDevice> pageScannedDevices(@NonNull NetworkScanConfig scanConfig, String search, @NonNull Pageable pageable);

    /**
     * Count {@link ScannedDevice} of under given {@link NetworkScanConfig}.
     *
     * @param scanConfig {@link NetworkScanConfig} under which are counted {@link ScannedDevice}.
     * @param search {@link String} containing to search for in address.
     * @return Number of {@link ScannedDevice} under given {@link NetworkScanConfig}.
     */
    int countScannedDevices(@NonNull NetworkScanConfig scanConfig, String search);

    /**
     * Adds given {@link ScannedDevice}s as devices.
     *
     * @param devices {@link ScannedDevice} to add.
     * @return Result of device addition attempt.
     */
    ScannedDevicesAdditionResult addScannedDevices(@NonNull List<ScannedDevice> devices) throws ServiceException;

}
