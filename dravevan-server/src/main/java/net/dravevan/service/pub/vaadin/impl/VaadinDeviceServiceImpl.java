/*
 * Forwards device operations from the Vaadin user interface to the PrivateDeviceService field.
 * Each add, delete, update or triggered job is first logged with the user name from userInfo;
 * lookups, counts and pages delegate without logging. Device updates also pass the account from
 * userInfo as the final argument, so the change carries the current user. backupNow and
 * discoverNow are @Async: they log, call the private service, and wrap its summary or
 * ServiceException in an AsyncResult future. The builder rejects a null private service, and
 * userInfo must be set before any logging or update method runs.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DeviceInfo;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateDeviceService;
import net.dravevan.service.pub.vaadin.VaadinDeviceService;
import net.dravevan.ui.DravevanUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * <b>VaadinDeviceServiceImpl</b> is an implementation of the service interface {@link VaadinDeviceService}. It logs the actions of the user described by {@link #userInfo}
 * and delegates each call to the {@link PrivateDeviceService}, passing the {@link DravevanUser#getAccount()} {@link SystemAccount} where device updates need it.
 */
@Slf4j
@Builder
public class VaadinDeviceServiceImpl implements VaadinDeviceService {

    /**
     *  Object with information about user currently logged in the application
     */
    @Autowired
    private DravevanUser userInfo;

    /**
     *  Instance of PrivateDeviceService that is used to communicate with entities.
     */
    @NonNull
    public final PrivateDeviceService privateDeviceService;


    /**
     * Logged before delegation, so a rejected add still leaves a 'creating' entry. The device
     * returned by the private service is handed back unchanged.
     */
    @Override
    public Device addDevice(@NonNull final Device device, @NonNull final Group group) throws ServiceException {
        log.info("User '{}' creating new '{}'", userInfo.getUsername(), device);
        return this.privateDeviceService.addDevice(device, group);
    }

    /**
     * At debug level the whole device set is logged, otherwise only its size. Only one of the two
     * log calls is made.
     */
    @Override
    public void deleteDevice(@NonNull final Set<Device> devices, @NonNull final Group group) throws ServiceException {
        if(log.isDebugEnabled()) {
            log.debug("User '{}' deleting '{}' device(s) : '{}'", userInfo.getUsername(), devices.size(), devices);
        } else {
            log.info("User '{}' deleting '{}' device(s)", userInfo.getUsername(), devices.size());
        }

        this.privateDeviceService.deleteDevice(devices, group);
    }

    /**
     * When called through a Spring proxy with async execution enabled, this body runs on an
     * executor thread and the caller gets the future at once. A ServiceException from the private
     * service is not thrown here; it is stored in the returned future by forExecutionException.
     * Other exceptions are not caught.
     */
    @Override
    @Async
    public ListenableFuture<BackupBatchRequestSummary> backupNow(@NonNull final Set<Device> devices) {

        if(log.isDebugEnabled()) {
            log.debug("User '{}' trigger backup operation with '{}' device(s) : '{}'", userInfo.getUsername(), devices.size(), devices);
        } else {
            log.info("User '{}' trigger backup operation with '{}' device(s)", userInfo.getUsername(), devices.size());
        }

        try {
            BackupBatchRequestSummary backupBatchRequestSummary = this.privateDeviceService.backupNow(devices);
            return AsyncResult.<BackupBatchRequestSummary>forValue(backupBatchRequestSummary);
        } catch (ServiceException e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    /**
     * Same structure as backupNow. It logs the device count or the full set depending on the log
     * level, then turns the private service's summary or ServiceException into a completed or
     * failed future.
     */
    @Override
    @Async
    public ListenableFuture<DiscoveryBatchRequestSummary> discoverNow(@NonNull final Set<Device> devices) {

        if(log.isDebugEnabled()) {
            log.debug("User '{}' trigger discovery operation with '{}' device(s) : '{}'", userInfo.getUsername(), devices.size(), devices);
        } else {
            log.info("User '{}' trigger discovery operation with '{}' device(s)", userInfo.getUsername(), devices.size());
        }

        try {
            DiscoveryBatchRequestSummary discoveryBatchRequestSummary = this.privateDeviceService.discoverNow(devices);
            return AsyncResult.<DiscoveryBatchRequestSummary>forValue(discoveryBatchRequestSummary);
        } catch (ServiceException e) {
            return AsyncResult.forExecutionException(e);
        }
    }

    /**
     * newAddress and newOwnerName have no null check and are forwarded as given. The account
     * passed last is read from userInfo, not supplied by the caller.
     */
    @Override
    public void updateDevice(@NonNull final Device device, final String newAddress, @NonNull final Group group, final String newOwnerName) throws ServiceException {
        log.info("User '{}' updating '{}' with address '{}' and owner '{}'", userInfo.getUsername(), device, newAddress, newOwnerName);
        this.privateDeviceService.updateDevice(device, newAddress, group, newOwnerName, this.userInfo.getAccount());
    }

    /**
     * The four update flags, the owner name and the owner flag are forwarded in the same order,
     * followed by the current user's account. Unlike deleteDevice, this method logs the full
     * device collection at info level whatever the debug setting.
     */
    @Override
    public void updateDevices(@NonNull final Collection<Device> devices, final boolean updateSchedule,
            final boolean updateDeviceCredentials, final boolean updateEnablePassword, final boolean updateManaged, final String newOwnerName, final boolean updateOwner) throws ServiceException {
        log.info("User '{}' updating '{}' device(s) : {}, update schedule '{}' and should update device credential '{}' and should update enable password '{}' and should update managed '{}' and update owner name to '{}' and should update owner '{}' ", userInfo.getUsername(), devices.size(), devices, updateSchedule, updateDeviceCredentials, updateEnablePassword, updateManaged, newOwnerName, updateOwner);
        this.privateDeviceService.updateDevices(devices, updateSchedule, updateDeviceCredentials, updateEnablePassword, updateManaged,
                newOwnerName, updateOwner, this.userInfo.getAccount());
    }

    /**
     * Returns an Optional, whereas getDevice below returns the Device directly. What getDevice
     * gives for an unknown id is decided by the private service.
     */
    @Override
    public Optional<Device> getDeviceWithTags(@NonNull final Long id) {
        return privateDeviceService.getDeviceWithTags(id);
    }

    /**
     * The lookups and counts from here on log nothing. The account-scoped queries take the
     * SystemAccount as an explicit argument instead of reading it from userInfo.
     */
    @Override
    public long countDevices(@NonNull final Group group) {
        return privateDeviceService.countDevices(group);
    }

    @Override
    public Device getDevice(@NonNull final Long id) {
        return privateDeviceService.getDevice(id);
    }

    @Override
    public Collection<Device> getDevices(@NonNull final Collection<Device> devices) {
        return privateDeviceService.getDevices(devices);
    }

    /**
     * Each page method has a count twin with the same account and searchText but no Pageable.
     * searchText is forwarded even when null.
     */
    @Override
    public List<Device> pageDevicesByAllAttributes(@NonNull final SystemAccount account, final String searchText, @NonNull final Pageable pageable) {
        return privateDeviceService.pageDevicesByAllAttributes(account, searchText, pageable);
    }

    @Override
    public int countDevicesByAllAttributes(@NonNull final SystemAccount account, final String searchText) {
        return privateDeviceService.countDevicesByAllAttributes(account, searchText);
    }

    /**
     * Same pair shape as the all-attributes queries, delegating to the three-attributes variants
     * of the private service.
     */
    @Override
    public List<Device> pageDevicesByThreeAttributes(@NonNull final SystemAccount account, final String searchText, @NonNull final Pageable pageable) {
        return privateDeviceService.pageDevicesByThreeAttributes(account, searchText, pageable);
    }

    @Override
    public int countDevicesByThreeAttributes(@NonNull final SystemAccount account, final String searchText) {
        return privateDeviceService.countDevicesByThreeAttributes(account, searchText);
    }

    /**
     * A schedule-scoped pair in which both the schedule and the account are checked as non-null.
     */
    @Override
    public List<Device> pageDevices(@NonNull final Schedule schedule, @NonNull final SystemAccount account, @NonNull final Pageable pageable) {
        return privateDeviceService.pageDevices(schedule, account, pageable);
    }

    @Override
    public int countDevices(@NonNull final Schedule schedule, @NonNull final SystemAccount account) {
        return privateDeviceService.countDevices(schedule, account);
    }

    @Override
    public DeviceInfo getDeviceInfo(@NonNull final Device device) {
        return privateDeviceService.getDeviceInfo(device);
    }

    /**
     * Returns a long total for a group, whereas the backup count by devices below returns an int.
     */
    @Override
    public long getDevicesBackupsCount(@NonNull final Group group) {
        return privateDeviceService.getDevicesBackupsCount(group);
    }

    /**
     * Accepts any Iterable of devices, not only a Collection, and passes it on with the Pageable
     * to fetch one page of backups.
     */
    @Override
    public List<Backup> pageBackupsByDevices(@NonNull final Iterable<Device> devices, @NonNull final Pageable pageable) {
        return this.privateDeviceService.pageBackupsByDevices(devices, pageable);
    }

    /**
     * Count twin of pageBackupsByDevices over the same devices, without a Pageable.
     */
    @Override
    public int countBackupsByDevices(@NonNull final Iterable<Device> devices) {
        return this.privateDeviceService.countBackupsByDevices(devices);
    }
}
