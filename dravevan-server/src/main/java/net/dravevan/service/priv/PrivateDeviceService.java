/*
 * Declares device management: adding, updating and deleting devices, requesting backups and
 * discoveries, searching and paging devices and their backups, and fetching devices with chosen
 * properties loaded eagerly. Many operations have one overload taking ids and another taking
 * Device objects. List methods pair a page query with a count that uses the same filters. Id
 * lookups that can miss either declare NotFoundException or return an Optional.
 */
package net.dravevan.service.priv;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.dto.BackupBatchRequestSummary;
import net.dravevan.dto.DeviceInfo;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.rest.data.api.DeviceInDto;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface PrivateDeviceService extends PrivateService {

    /**
     * Adds a device from a REST input DTO. The overload below builds one from a Device template
     * and places it in a given group.
     */
    Device addDevice(@NonNull DeviceInDto deviceDto) throws ServiceException;

    /**
     * Creates device from the given parameters and stores it into selected group
     *
     * @param group  group into which the device will be stored
     * @param device template for creation of a new device
     * @return newly created device
     */
    Device addDevice(@NonNull Device device, @NonNull Group group) throws ServiceException;

    /**
     * Deletion works either by id alone or by a set of devices together with their group.
     */
    void deleteDevice(@NonNull Long id) throws ServiceException;

    void deleteDevice(@NonNull Set<Device> devices, @NonNull Group group) throws ServiceException;

    /**
     * A backup request for several devices returns one batch summary, not one result per device.
     * The id and Device overloads let callers use whichever they already hold.
     */
    BackupBatchRequestSummary backupNow(@NonNull Collection<Long> deviceIds) throws ServiceException;

    BackupBatchRequestSummary backupNow(@NonNull Set<Device> devices) throws ServiceException;

    /**
     * Takes no arguments, so the implementation chooses which devices to discover, not the caller.
     */
    DiscoveryBatchRequestSummary discoverUnDiscovered() throws ServiceException;

    DiscoveryBatchRequestSummary discoverNow(@NonNull Collection<Long> deviceIds) throws ServiceException;

    DiscoveryBatchRequestSummary discoverNow(@NonNull Set<Device> devices) throws ServiceException;

    Device updateDevice(@NonNull DeviceInDto deviceDto) throws ServiceException;

    void updateDevice(
            @NonNull Device device,
            String name,
            @Deprecated @NonNull Group group,
            String description,
            SystemAccount targetAddressSystemAccount
    ) throws ServiceException;

    /**
     * Applies one set of options to every device in the collection. Five booleans sit side by
     * side, so callers must keep their order exactly, because the compiler cannot catch swapped
     * flags.
     */
    void updateDevices(
            @NonNull Collection<Device> devices,
            boolean overwriteName,
            boolean overwriteAddress,
            boolean overwriteCredentialAssignment,
            boolean overwriteApplyEnablePassword,
            String newDescription,
            boolean appendChangedToDescription,
            SystemAccount targetAddressSystemAccount
    ) throws ServiceException;

    long countDevices(@NonNull Group group);

    Device getDevice(@NonNull Long id);

    Collection<Device> getDevices(@NonNull Collection<Device> devices);

    /**
     * One of two search variants. Each has a count partner that takes the same account and search
     * string.
     */
    List<Device> pageDevicesByAllAttributes(@NonNull SystemAccount account, String searchString, @NonNull Pageable pageable);

    int countDevicesByAllAttributes(@NonNull SystemAccount account, String searchString);

    List<Device> pageDevicesByThreeAttributes(@NonNull SystemAccount account, String searchString, @NonNull Pageable pageable);

    int countDevicesByThreeAttributes(@NonNull SystemAccount account, String searchString);

    List<Device> pageDevices(@NonNull Schedule schedule, @NonNull SystemAccount account, @NonNull Pageable page);

    int countDevices(@NonNull Schedule schedule, @NonNull SystemAccount account);

    DeviceInfo getDeviceInfo(@NonNull Device device);

    long getDevicesBackupsCount(@NonNull Group group);

    /**
     * Takes any Iterable of devices, so a List or a Set works. countBackupsByDevices takes the
     * same devices.
     */
    List<Backup> pageBackupsByDevices(@NonNull Iterable<Device> devices, @NonNull Pageable page);

    int countBackupsByDevices(@NonNull Iterable<Device> devices);

    /**
     * Properties to fetch eagerly are named as plain strings, so the compiler does not check them
     * against Device.
     */
    Device getDeviceById(@NonNull Long deviceId, @NonNull Collection<String> propertiesToEagerFetch);

    Page<Device> getDevices(@NonNull Collection<String> propertiesToEagerFetch, @NonNull Pageable page);

    /**
     * Lookups by id declare NotFoundException. The page-only variant of findLatestDevicesBackups
     * below declares none.
     */
    Page<Backup> findAllBackupsByDeviceId(@NonNull Long id, @NonNull Pageable page) throws NotFoundException;

    Backup findLatestDeviceBackup(@NonNull Long id) throws NotFoundException;

    Page<Backup> findLatestDevicesBackups(@NonNull Pageable page);

    Page<Backup> findLatestDevicesBackups(@NonNull Collection<Long> deviceIds, @NonNull Pageable page) throws NotFoundException;

    /**
     * Looks a device up by a string value instead of a Long id.
     */
    Device getDevice(@NonNull String value, @NonNull Collection<String> propertiesToEagerFetch);

    Page<Device> getDevicesByDescription(String descriptionFilter, Collection<String> propertiesToEagerFetch, Pageable page);

    Page<Device> findDevicesWithChangedBackup(@NonNull Long groupId, @NonNull Long backupId, @NonNull Pageable page);

    /**
     * Returns an Optional, so a missing device is reported as empty rather than by exception.
     */
    Optional<Device> getDeviceWithTags(@NonNull Long id);

}
