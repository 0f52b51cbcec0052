/*
 * Adds and removes device credentials and enable passwords, and pages, searches and counts them
 * and the devices that use them, all through Spring Data repositories. Both save methods
 * synchronize on one shared monitor so that the duplicate check and the insert run as one unit in
 * this instance, then publish an EntitySetChangeEvent. Both delete methods first check that the
 * account can reach every device using the items. They then unbind those devices and delete their
 * connections before deleting the items, rediscover the devices when the settings ask for it, and
 * publish a REMOVE event. One listing method loads every credential and filters, sorts and slices
 * it in memory rather than in a query.
 */
package net.dravevan.service.priv.impl;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.Objects.requireNonNull;
import static java.util.stream.Collectors.toList;
import static net.dravevan.common.utils.DbUtils.toSearchString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceCredentialRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.EnablePasswordRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.dto.EnablePasswordInfo;
import net.dravevan.schema.Device;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemSettings;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.priv.PrivateTagService;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service used to manage device credentials, including all the entities that can be associated with device credentials or to resolve the CRUD
 * operations on device credentials and associated entities from the presentation point of view.
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class PrivateCredentialServiceImpl implements PrivateCredentialService {

    /**
     * Monitor shared by both save methods. Because it is final and initialized, Lombok leaves it
     * out of the generated constructor and builder, so every instance gets its own.
     */
    private final Object $lock = new Object[0];
    /**
     * Receives an EntitySetChangeEvent after each add or remove of credentials or enable
     * passwords.
     */
    private ApplicationEventPublisher eventPublisher;

    private PrivateTagService privateTagService;

    private DiscoveryBackupService discoveryBackupService;

    /**
     * Used for the username lookup before saving, for paging, and for counting, where a null
     * search argument means all rows.
     */
    private DeviceCredentialRepository dcRepo;
    private DeviceConnectionRepository deviceConnectionRepo;
    private DeviceRepository deviceRepo;
    private GroupRepository groupRepo;
    private SystemSettingsRepository systemSettingsRepo;
    private EnablePasswordRepository enablePasswordRepo;

    /**
     * Stores a new device credential in the given group after rejecting one equal to an existing
     * credential with the same username. Then, if that group's settings ask for it, it starts
     * discovery of undiscovered devices.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void save(@NonNull DeviceCredential dc, @NonNull Group group) throws ServiceException {
        // Lookup, check and insert all run under the lock, so two concurrent calls on this
        // instance cannot both pass the duplicate check and store the same credential.
        synchronized ($lock) {

            requireNonNull(dc, "dc");
            requireNonNull(group, "group");

            // Reloads the group by id so the credential is linked to the stored group, and its
            // settings are found for that group. Only the id of the argument is used.
            group = groupRepo.findOne(group.getId());

            // check for validity
            Set<DeviceCredential> deviceCredentialSet = dcRepo.findByUsername(dc.getUsername());

            // Only credentials sharing the username are compared. Whether two are duplicates is
            // decided by DeviceCredential.equals, so the fields that count are whatever that
            // method compares.
            if (deviceCredentialSet != null && !deviceCredentialSet.isEmpty()) {

                // if exist iterate over every entry in set
                for (DeviceCredential credential : deviceCredentialSet) {

                    // if found attributes equal
                    if (dc.equals(credential)) {
                        throw new ServiceException("Device credentials already exist.");
                    }
                }
            }

            log.info("Saving new device credentials '{}'", dc);

            // The group is set before saving so the row is stored with it.
            dc.setGroup(group);
            dcRepo.save(dc);
            eventPublisher.publishEvent(new EntitySetChangeEvent(DeviceCredential.class, EntitySetOperation.ADD));

            // DISCOVERY
            if (systemSettingsRepo.findByGroup(group).isDiscoverUnDiscoveredWhenCredentialsAdded()) {

                // The empty check skips calling discovery when there is nothing to discover.
                Set<Device> undiscoveredDevices = deviceRepo.findAllUndiscoveredDevices();
                if (!undiscoveredDevices.isEmpty()) {
                    this.discoveryBackupService.discover(undiscoveredDevices, null);
                }
            }
        }
    }

    /**
     * Deletes the given credentials unless doing so would remove every stored one or touch devices
     * the account cannot reach. Devices using them are unbound, lose their connections and may be
     * rediscovered.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void delete(@NonNull SystemAccount account, @NonNull Set<DeviceCredential> deviceCredentials) throws ServiceException {

        requireNonNull(account, "account");
        requireNonNull(deviceCredentials, "deviceCredentials");

        log.info("Deleting '{}' device credential(s)", deviceCredentials.size());

        // refuse to delete all existing device credentials
        if (dcRepo.countDeviceCredentials(null) == deviceCredentials.size()) {
            log.warn("Deleting device credentials failed - can't delete the last device credentials");
            throw new ServiceException("Cannot remove last network credential.");
        }

        Set<Device> affectedDevices = deviceRepo.findAllByDeviceCredentials(deviceCredentials);

        // One inaccessible device among all devices using any of the credentials blocks the whole
        // request before anything is changed.
        if (!privateTagService.hasAccountAccessToDevices(account, affectedDevices)) {
            throw new ServiceException("Sorry, you can't delete device credentials. They are used by devices you don't have access to.");
        }

        if (!affectedDevices.isEmpty()) {

            // Unbinding and removing connections come before the credentials are deleted, so no
            // affected device is left pointing at a deleted credential.
            affectedDevices.forEach(d -> d.setBoundDeviceCredential(null));

            // delete connections of affected devices
            deviceConnectionRepo.deleteAllByDeviceIsIn(affectedDevices);
        }

        // delete the chosen credentials
        dcRepo.delete(deviceCredentials);

        // discover after DC removal
        if (!affectedDevices.isEmpty()) {
            // Reads the earliest created settings row to decide whether to rediscover.
            SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();
            if (systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                this.discoveryBackupService.discover(affectedDevices, null);
            }
        }

        // The event carries the deleted set so listeners can tell which credentials went.
        eventPublisher.publishEvent(new EntitySetChangeEvent(DeviceCredential.class, EntitySetOperation.REMOVE, deviceCredentials));
    }

    /**
     * With no search text, the repository's Page is unwrapped into a new list. With text, the form
     * built by toSearchString goes to an overload that already returns a list.
     */
    @Override
    public List<DeviceCredential> pageAndSearchDeviceCredentials(String searchText, @NonNull Pageable pageable) {

        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        if (searchText == null || searchText.isEmpty()) {
            // page
            Page<DeviceCredential> page = dcRepo.pageDeviceCredentials(pageable);
            return new ArrayList<>(page.getContent());
        } else {
            // search and page
            return dcRepo.pageDeviceCredentials(toSearchString(searchText), pageable);
        }
    }

    @Override
    public int countDeviceCredentials(String searchText) {

        // Null and empty text take the same path. Passing null to the repository counts all
        // credentials.
        if (searchText == null || searchText.isEmpty()) {
            return dcRepo.countDeviceCredentials(null);
        } else {
            return dcRepo.countDeviceCredentials(toSearchString(searchText));
        }
    }

    /**
     * Pairs with pageDevicesByDeviceCredentials: both pass the same credential, account and search
     * form to matching repository queries, so the total fits the pages.
     */
    @Override
    public int countDevices(@NonNull SystemAccount account, @NonNull DeviceCredential dc, String searchText) {

        requireNonNull(account, "account");
        requireNonNull(dc, "dc");

        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.countDevicesByTagAndByOwnerAndByDeviceCredential(dc, account);
        } else {
            return deviceRepo.countDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(dc, account, toSearchString(searchText));
        }
    }

    @Override
    public List<DeviceCredentialInfo> pageDevicesByDeviceCredentials(@NonNull SystemAccount account,
            @NonNull DeviceCredential dc,
            String searchString,
            @NonNull Pageable pageable) {

        requireNonNull(account, "account");
        requireNonNull(dc, "dc");
        requireNonNull(pageable, "pageable");

        List<Device> devices;

        if (searchString == null || searchString.isEmpty()) {
            devices = deviceRepo.pageDevicesByTagAndByOwnerAndByDeviceCredential(dc, account, pageable);
        } else {
            devices = deviceRepo.pageDevicesByTwoAttributesAndByTagAndByOwnerAndByDeviceCredential(dc, account, toSearchString(searchString), pageable);
        }

        // Each device becomes a small DTO. boundDeviceCredential is true when the device has any
        // bound credential at all, not only when that credential is dc.
        return devices.stream()
                .map(device -> DeviceCredentialInfo.builder()
                        .address(device.getAddress())
                        .description(device.getDescription())
                        .boundDeviceCredential(nonNull(device.getBoundDeviceCredential()))
                        .build())
                .collect(toList());
    }

    /**
     * Same query as countDeviceCredentials with no search text.
     */
    @Override
    public int getUniqueCredentialsCountUsedBySystem() {
        return dcRepo.countDeviceCredentials(null);
    }

    /**
     * Stores a new enable password unless an equal one exists, and links it to the earliest
     * created group.
     */
    @Override
    @Transactional
    public void save(@NonNull EnablePassword enablePassword) throws ServiceException {

        synchronized ($lock) {

            requireNonNull(enablePassword, "enablePassword");

            // Only the password length is logged, never its text.
            log.info("Saving new enable password {} characters long", enablePassword.getPassword().length());

            // Unlike the credential save, every stored enable password is loaded and compared with
            // equals.
            Collection<EnablePassword> enablePasswords = this.enablePasswordRepo.findAll();

            for (EnablePassword en : enablePasswords) {
                if (en.equals(enablePassword)) {
                    log.warn("Enable password already exists");
                    throw new ServiceException("Enable password already exists.");
                }
            }

            // New enable passwords always go to the earliest created group, and the ADD event
            // carries that group.
            Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

            enablePassword.setGroup(group);
            enablePasswordRepo.save(enablePassword);
            eventPublisher.publishEvent(new EntitySetChangeEvent(EnablePassword.class, EntitySetOperation.ADD, group));
        }
    }

    @Override
    public List<EnablePassword> pageAndSearchEnablePasswords(@NonNull Pageable pageable) {

        requireNonNull(pageable, "pageable");

        // Paging and any sort in pageable are left to the repository.
        Page<EnablePassword> page = enablePasswordRepo.findAll(pageable);

        return new ArrayList<>(page.getContent());
    }

    @Override
    public int countEnablePasswords() {
        return this.enablePasswordRepo.count();
    }

    /**
     * Mirrors the credential delete: access check, unbinding, connection removal, deletion,
     * optional rediscovery and a REMOVE event, without the last-item guard.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void delete(@NonNull Collection<EnablePassword> enablePasswords, @NonNull SystemAccount account) throws ServiceException {

        requireNonNull(enablePasswords, "enablePasswords");
        requireNonNull(account, "account");

        log.info("Deleting {} enable password(s)", enablePasswords.size());

        Set<Device> affectedDevices = deviceRepo.findAllByEnablePasswords(enablePasswords);

        if (!privateTagService.hasAccountAccessToDevices(account, affectedDevices)) {
            throw new ServiceException("Sorry, you can't delete enable passwords. They are used by devices you don't have access to.");
        }

        if (!affectedDevices.isEmpty()) {

            // Clears the binding before the enable passwords are deleted, so affected devices do
            // not keep a reference to a removed row.
            affectedDevices.forEach(d -> d.setBoundEnablePassword(null));

            deviceConnectionRepo.deleteAllByDeviceIsIn(affectedDevices);
        }

        enablePasswordRepo.delete(enablePasswords);

        if (!affectedDevices.isEmpty()) {
            // Rediscovery follows the same flag on the earliest settings row that the credential
            // delete uses.
            SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();
            if (systemSettings.isReDiscoverAffectedWhenCredentialsRemoved()) {
                this.discoveryBackupService.discover(affectedDevices, null);
            }
        }

        eventPublisher.publishEvent(new EntitySetChangeEvent(EnablePassword.class, EntitySetOperation.REMOVE, enablePasswords));
    }

    /**
     * Lists devices for one enable password as DTOs. boundEnablePassword is true when the device
     * has any bound enable password.
     */
    @Override
    public List<EnablePasswordInfo> pageDevicesByEnablePassword(@NonNull SystemAccount account,
            @NonNull EnablePassword enablePassword,
            String searchString,
            @NonNull Pageable pageable) {

        requireNonNull(account, "account");
        requireNonNull(enablePassword, "enablePassword");
        requireNonNull(pageable, "pageable");

        List<Device> devices;

        if (searchString == null || searchString.isEmpty()) {
            devices = deviceRepo.pageDevicesByTagAndByOwnerAndByEnablePassword(enablePassword, account, pageable);
        } else {
            devices =
                    deviceRepo.pageDevicesByTwoAttributesAndByTagAndByOwnerAndByEnablePassword(enablePassword, account, toSearchString(searchString), pageable);
        }

        return devices.stream()
                .map(device -> EnablePasswordInfo.builder()
                        .address(device.getAddress())
                        .description(device.getDescription())
                        .boundEnablePassword(nonNull(device.getBoundEnablePassword()))
                        .build())
                .collect(toList());
    }

    /**
     * Uses the same enable password, account and search form as pageDevicesByEnablePassword, so
     * the total matches its pages.
     */
    @Override
    public int countDevicesByEnablePassword(@NonNull SystemAccount account, @NonNull EnablePassword enablePassword, String searchText) {

        requireNonNull(account, "account");
        requireNonNull(enablePassword, "enablePassword");

        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.countDevicesByTagAndByOwnerAndByEnablePassword(enablePassword, account);
        } else {
            return deviceRepo.countDevicesByTwoAttributesAndByTagAndByOwnerAndByEnablePassword(enablePassword, account, toSearchString(searchText));
        }
    }

    /**
     * Works wholly in memory on every stored credential, so the search can match passwords and the
     * sort can use counts such as usedByCount and boundCount.
     */
    @Override
    public List<DeviceCredential> pageAndSearchDcIncludePasswords(String searchText, @NonNull Pageable pageable) {

        if (pageable == null) {
            throw new NullPointerException("pageable");
        }

        Collection<DeviceCredential> dcs = dcRepo.findAll();
        List<DeviceCredential> filteredDcs;

        if (isNull(searchText) || searchText.isEmpty()) {

            filteredDcs = new ArrayList<>(dcs);

        } else {

            // Matching is a case-sensitive substring test. Username is always tested, while
            // password and description are tested only when present.
            Collection<DeviceCredential> filtered = dcs.stream()
                    .filter(
                            dc -> dc.getUsername().contains(searchText)
                                    || (nonNull(dc.getPassword()) && dc.getPassword().contains(searchText))
                                    || (nonNull(dc.getDescription()) && dc.getDescription().contains(searchText)))
                    .collect(toList());

            filteredDcs = new ArrayList<>(filtered);
        }

        // Page 2 with size 10 starts at 20. The page-0 branch gives the same 0 the formula would.
        int startIndex = pageable.getPageNumber() == 0 ? 0 : pageable.getPageNumber() * pageable.getPageSize();

        // Returns an empty list when the start is past the last match. With 20 matches, page 2 of
        // size 10 starts at 20 and 19 < 20, and no matches at all also lands here.
        if (filteredDcs.size() - 1 < startIndex) {
            return Collections.emptyList();
        }

        // With 25 matches, page 2 of size 10 gives an end of 30, which the next check clamps to
        // 25, so 5 items are returned.
        int endIndex = pageable.getPageNumber() == 0 ? pageable.getPageSize() : (pageable.getPageNumber() + 1) * pageable.getPageSize();

        if (filteredDcs.size() < endIndex) {
            endIndex = filteredDcs.size();
        }

        // Sorting happens before slicing, so pages follow the overall order. Only
        // the first property found, checked in this order, is applied.
        if (nonNull(pageable.getSort().getOrderFor("username"))) {
            // Username order ignores case, so "admin" and "Admin" sort together.
            Comparator<DeviceCredential> comparator = Comparator.comparing(DeviceCredential::getUsername, String::compareToIgnoreCase);

            if (pageable.getSort().getOrderFor("username").isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);

        } else if (nonNull(pageable.getSort().getOrderFor("password"))) {
            // Nulls come first in ascending order. Reversing for descending moves them last.
            Comparator<DeviceCredential> comparator =
                    Comparator.comparing(DeviceCredential::getPassword, Comparator.nullsFirst(String::compareToIgnoreCase));

            if (pageable.getSort().getOrderFor("password").isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        } else if (nonNull(pageable.getSort().getOrderFor("usedByCount"))) {
            // Compares the primitive counts without boxing. Descending simply reverses the order.
            Comparator<DeviceCredential> comparator = Comparator.comparingInt(DeviceCredential::getUsedByCount);

            if (pageable.getSort().getOrderFor("usedByCount").isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        } else if (nonNull(pageable.getSort().getOrderFor("boundCount"))) {
            Comparator<DeviceCredential> comparator = Comparator.comparingInt(DeviceCredential::getBoundCount);

            if (pageable.getSort().getOrderFor("boundCount").isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        } else if (nonNull(pageable.getSort().getOrderFor("sshKey"))) {
            // Same null handling as the password sort: null keys first when ascending, last when
            // descending.
            Comparator<DeviceCredential> comparator =
                    Comparator.comparing(DeviceCredential::getSshKey, Comparator.nullsFirst(String::compareToIgnoreCase));

            if (pageable.getSort().getOrderFor("sshKey").isDescending()) {
                comparator = comparator.reversed();
            }

            filteredDcs.sort(comparator);
        }

        // The sublist is a view over the list built in this call. Reaching here guarantees
        // startIndex < endIndex <= size.
        return filteredDcs.subList(startIndex, endIndex);
    }

    /**
     * Applies the same filter as pageAndSearchDcIncludePasswords so the count matches its pages.
     * With no text it uses the repository's count narrowed to int.
     */
    @Override
    public int countIncludePasswords(String searchText) {

        if (isNull(searchText) || searchText.isEmpty()) {

            return (int) dcRepo.count();

        } else {

            Collection<DeviceCredential> dcs = dcRepo.findAll();

            return (int) dcs.stream()
                    .filter(
                            dc -> dc.getUsername().contains(searchText)
                                    || (nonNull(dc.getPassword()) && dc.getPassword().contains(searchText))
                                    || (nonNull(dc.getDescription()) && dc.getDescription().contains(searchText)))
                    .count();
        }
    }

    /**
     * The flag comes from the earliest created settings row.
     */
    @Override
    public boolean isHighSecurityMode() {
        SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();
        return systemSettings.isDeviceCredentialsSecured();
    }

}
