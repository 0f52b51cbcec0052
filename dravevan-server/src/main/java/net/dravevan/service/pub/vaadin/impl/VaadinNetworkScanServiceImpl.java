/*
 * Lets the Vaadin layer manage network scan configurations, start and stop scans and browse the
 * devices they found, forwarding each call to PrivateNetworkScanService. Each method that adds
 * devices, changes a config, or starts or stops a scan first logs the current user's name from
 * userInfo along with the config or devices involved. The three read methods do not log. Unlike
 * the import service, no user account is passed down, so the user appears only in the log. Scan
 * results are read through a page/count pair, which should receive the same config and search
 * text.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.ui.Tuple;
import net.dravevan.dto.NetworkScanState;
import net.dravevan.dto.ScannedDevicesAdditionResult;
import net.dravevan.schema.Group;
import net.dravevan.schema.NetworkScanConfig;
import net.dravevan.schema.ScannedDevice;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateNetworkScanService;
import net.dravevan.service.pub.vaadin.VaadinNetworkScanService;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class VaadinNetworkScanServiceImpl implements VaadinNetworkScanService {

    private static final Logger log = LoggerFactory.getLogger(VaadinNetworkScanServiceImpl.class);

    /**
     * This field is part of the Lombok constructor and builder and is also marked for Spring field
     * injection. If neither route fills it, every logging method throws NullPointerException.
     */
    @Autowired
    DravevanUser userInfo;

    @NonNull
    private final PrivateNetworkScanService privateNetworkScanService;

    @Override
    public ScannedDevicesAdditionResult addScannedDevices(@NonNull List<ScannedDevice> scannedDevices) throws ServiceException {
        // size() runs after Lombok's null check, so an empty list is logged as 0 and still
        // forwarded. The whole list's toString also goes into the log line.
        log.info("User '{}' creating new '{}' device(s) from '{}'", this.userInfo.getUsername(), scannedDevices.size(), scannedDevices);
        return this.privateNetworkScanService.addScannedDevices(scannedDevices);
    }

    @Override
    public NetworkScanConfig createNetworkScanConfig(@NonNull NetworkScanConfig config, @NonNull Group group) throws ServiceException {
        log.info("User '{}' creating new '{}'", this.userInfo.getUsername(), config);
        return this.privateNetworkScanService.createNetworkScanConfig(config, group);
    }

    @Override
    public NetworkScanConfig updateNetworkScanConfig(@NonNull NetworkScanConfig config) throws ServiceException {
        log.info("User '{}' updating new '{}'", this.userInfo.getUsername(), config);
        return this.privateNetworkScanService.updateNetworkScanConfig(config);
    }

    @Override
    public void removeNetworkScanConfig(@NonNull NetworkScanConfig config) throws ServiceException {
        log.info("User '{}' deleting new '{}'", this.userInfo.getUsername(), config);
        this.privateNetworkScanService.removeNetworkScanConfig(config);
    }

    /**
     * The clone name comes from the caller, and this layer does not check it before forwarding.
     */
    @Override
    public NetworkScanConfig cloneNetworkScanConfig(@NonNull NetworkScanConfig config, @NonNull String generatedCloneName) throws ServiceException {
        log.info("User '{}' making network scan config clone with name '{}' from '{}'", this.userInfo.getUsername(), generatedCloneName, config);
        return this.privateNetworkScanService.cloneNetworkScanConfig(config, generatedCloneName);
    }

    /**
     * Returns the private service's ListenableFuture without waiting, so completion or failure
     * reaches the caller only through the future. The log line records just the request.
     */
    @Override
    public ListenableFuture<Void> runScan(@NonNull NetworkScanConfig config) {
        log.info("User '{}' trigger network scan operation with '{}'", this.userInfo.getUsername(), config);
        return this.privateNetworkScanService.runScan(config);
    }

    /**
     * Returns the private service's boolean as is. No state is kept here to track which scans are
     * running.
     */
    @Override
    public boolean stopScan(@NonNull NetworkScanConfig config) {
        log.info("User '{}' stopping network scan operation for '{}'", this.userInfo.getUsername(), config);
        return this.privateNetworkScanService.stopScan(config);
    }

    /**
     * Configs and their states come back as two separate sets in a Tuple, so matching a state to
     * its config is left to the caller.
     */
    @Override
    public Tuple<Set<NetworkScanConfig>, Set<NetworkScanState>> getNetworkScanConfigs(@NonNull Group group) {
        return this.privateNetworkScanService.getNetworkScanConfigs(group);
    }

    /**
     * Null pageable or config is rejected by Lombok. A null searchText is passed through
     * unchanged.
     */
    @Override
    public List<ScannedDevice> pageScannedDevices(@NonNull NetworkScanConfig config, String searchText, @NonNull Pageable pageable) {
        return this.privateNetworkScanService.pageScannedDevices(config, searchText, pageable);
    }

    /**
     * Pair this with pageScannedDevices using the same config and search text, or the grid's total
     * will disagree with its rows.
     */
    @Override
    public int countScannedDevices(@NonNull NetworkScanConfig config, String searchText) {
        return this.privateNetworkScanService.countScannedDevices(config, searchText);
    }

}
