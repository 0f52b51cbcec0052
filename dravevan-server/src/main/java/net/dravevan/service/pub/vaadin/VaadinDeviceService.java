/*
 * Declares the device operations the Vaadin UI calls: adding, updating and deleting devices in a
 * group, starting backups and discovery, and paging devices and their backups. The async methods
 * return a ListenableFuture at once while Spring runs the work on its executor, so the UI reads
 * the batch summary from the future instead of blocking. Page and count methods come in pairs with
 * matching arguments, to be called together for lazy grids.
 */
package net.dravevan.service.pub.vaadin;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DeviceInfo;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

public interface VaadinDeviceService extends PublicService {

    /**
     * Adds a new device to the given group.
     *
     * @param device not null
     * @param group  not null
     * @return saved device
     * @throws ServiceException if the device cannot be added
     */
    public Device addDevice(@NonNull Device device, @NonNull Group group) throws ServiceException;

    /**
     * Returns an Optional, unlike getDevice below, which returns Device directly.
     */
    Optional<Device> getDeviceWithTags(@NonNull Long id);

    public void deleteDevice(@NonNull Set<Device> selected, @NonNull Group group) throws ServiceException;

    @Async
    ListenableFuture<BackupBatchRequestSummary> backupNow(@NonNull Set<Device> selected);

    @Async
    ListenableFuture<DiscoveryBatchRequestSummary> discoverNow(@NonNull Set<Device> selected);

    public void updateDevice(@NonNull Device device, String fullName, @NonNull Group group, String shortDescription) throws ServiceException;

    /**
     * Applies one set of settings to every given device in a single call; the booleans and the
     * crontab are shared by all devices in the collection.
     */
    void updateDevices(@NonNull Collection<Device> devices, boolean parseInterfaceDevices, boolean tryPeerRetrieval, boolean calculateFingerprints, boolean updateVisibility, String crontab, boolean backupScheduleEnabled) throws ServiceException;

    long countDevices(@NonNull Group group);

    Device getDevice(@NonNull Long id);

    /**
     * Fetches devices from the database using provided devices IDs
     *
     * @param devices list of devices to retrieve updated from the database
     * @return list of devices
     */
    public Collection<Device> getDevices(@NonNull Collection<Device> devices);

    List<Device> pageDevicesByAllAttributes(@NonNull SystemAccount systemAccount, String likeSearch, @NonNull Pageable pageRequest);

    int countDevicesByAllAttributes(@NonNull SystemAccount systemAccount, String likeSearch);

    List<Device> pageDevicesByThreeAttributes(@NonNull SystemAccount systemAccount, String likeSearch, @NonNull Pageable pageRequest);

    int countDevicesByThreeAttributes(@NonNull SystemAccount systemAccount, String likeSearch);

    List<Device> pageDevices(@NonNull Schedule schedule, @NonNull SystemAccount systemAccount, @NonNull Pageable pageRequest);

    int countDevices(@NonNull Schedule schedule, @NonNull SystemAccount systemAccount);

    /**
     * Runs in a read-only transaction, so building the DeviceInfo happens inside one transaction
     * that Spring marks as not writing.
     */
    @Transactional(readOnly = true)
    DeviceInfo getDeviceInfo(@NonNull Device device);

    long getDevicesBackupsCount(@NonNull Group group);

    /**
     * Takes an Iterable, so any collection of selected devices can be passed; pair it with
     * countBackupsByDevices on the same devices to get the total.
     */
    List<Backup> pageBackupsByDevices(@NonNull Iterable<Device> selected, @NonNull Pageable pageRequest);

    public int countBackupsByDevices(@NonNull Iterable<Device> devices);

}
