/*
 * Thin Vaadin-facing facade over PrivateCredentialService for device credentials and enable
 * passwords: each method forwards its arguments unchanged and returns the delegate's result. Saves
 * and deletes first log the acting user from userInfo at info level, while most queries log
 * nothing. Paging methods pair with count methods taking the same search text, so a caller can get
 * the total for a search and then fetch one Pageable slice of it at a time. ServiceException from
 * the delegate propagates to the caller unchanged.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.dto.EnablePasswordInfo;
import net.dravevan.schema.DeviceCredential;
import net.dravevan.schema.EnablePassword;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.ui.DravevanUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

/**
 * Lombok's builder sets both userInfo and privateCredentialService; userInfo may instead be filled
 * by field injection.
 */
@Builder
public class VaadinCredentialServiceImpl implements VaadinCredentialService {

    private static final Logger log = LoggerFactory.getLogger(VaadinCredentialServiceImpl.class);

    /**
     * Read only by the save, delete and unique-count methods; every other method never touches it,
     * so they still work when it is null.
     */
    @Autowired
    DravevanUser userInfo;

    private final PrivateCredentialService privateCredentialService;


    /**
     * Logging happens before delegation, so the line appears even when the save then throws
     * ServiceException.
     */
    @Override
    public void save(@NonNull DeviceCredential deviceCredential, @NonNull Group group) throws ServiceException {
        log.info("User '{}' saving new '{}'", userInfo.getUsername(), deviceCredential);
        this.privateCredentialService.save(deviceCredential, group);
    }


    /**
     * Exactly one line is written per call: with debug on, a debug line lists the whole set with
     * its size; otherwise an info line gives only the count, so deleting three credentials logs
     * '3' with no credential contents.
     */
    @Override
    public void delete(@NonNull SystemAccount account, @NonNull Set<DeviceCredential> deviceCredentials) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("User '{}' deleting '{}' device credential(s) : {}'", userInfo.getUsername(), deviceCredentials.size(), deviceCredentials);
        } else {
            log.info("User '{}' deleting '{}' device credential(s)", userInfo.getUsername(), deviceCredentials.size());
        }
        this.privateCredentialService.delete(account, deviceCredentials);
    }

    @Override
    public int getUniqueCredentialsCountUsedBySystem() {
        log.trace("User '{}' getting unique credential count used by system", userInfo.getUsername());
        return this.privateCredentialService.getUniqueCredentialsCountUsedBySystem();
    }

    @Override
    public void save(@NonNull EnablePassword enablePassword) throws ServiceException {
        log.info("User '{}' saving new '{}'", userInfo.getUsername(), enablePassword);
        this.privateCredentialService.save(enablePassword);
    }

    /**
     * Argument order here is collection then account, the reverse of the device-credential delete,
     * and both are forwarded in that order.
     */
    @Override
    public void delete(@NonNull Collection<EnablePassword> enablePasswords, @NonNull SystemAccount account) throws ServiceException {
        if (log.isDebugEnabled()) {
            log.debug("User '{}' deleting '{}' enable passwords(s) : '{}'", userInfo.getUsername(), enablePasswords.size(), enablePasswords);
        } else {
            log.info("User '{}' deleting '{}' enable passwords(s)", userInfo.getUsername(), enablePasswords.size());
        }
        this.privateCredentialService.delete(enablePasswords, account);
    }

    /**
     * Takes no search text, unlike the device-credential paging methods; countEnablePasswords
     * gives the total to page through.
     */
    @Override
    public List<EnablePassword> pageAndSearchEnablePasswords(@NonNull Pageable pageable) {
        return this.privateCredentialService.pageAndSearchEnablePasswords(pageable);
    }

    @Override
    public int countEnablePasswords() {
        return this.privateCredentialService.countEnablePasswords();
    }

    @Override
    public List<EnablePasswordInfo> pageDevicesByEnablePassword(@NonNull SystemAccount account, @NonNull EnablePassword enablePassword, String searchString, @NonNull Pageable pageable) {
        return this.privateCredentialService.pageDevicesByEnablePassword(account, enablePassword, searchString, pageable);
    }

    @Override
    public int countDevicesByEnablePassword(@NonNull SystemAccount account, @NonNull EnablePassword enablePassword, String searchText) {
        return this.privateCredentialService.countDevicesByEnablePassword(account, enablePassword, searchText);
    }

    /**
     * Pairs with countIncludePasswords, which takes the same searchText to size this result.
     */
    @Override
    public List<DeviceCredential> pageAndSearchDcIncludePasswords(String searchText, @NonNull Pageable pageable) {
        return this.privateCredentialService.pageAndSearchDcIncludePasswords(searchText, pageable);
    }

    @Override
    public int countIncludePasswords(String searchText) {
        return this.privateCredentialService.countIncludePasswords(searchText);
    }

    /**
     * Reports the delegate's flag as is; nothing in this class changes its behaviour based on it.
     */
    @Override
    public boolean isHighSecurityMode() {
        return this.privateCredentialService.isHighSecurityMode();
    }

    @Override
    public List<DeviceCredential> pageAndSearchDeviceCredentials(String searchText, @NonNull Pageable pageable) {
        return this.privateCredentialService.pageAndSearchDeviceCredentials(searchText, pageable);
    }

    @Override
    public int countDeviceCredentials(String searchText) {
        return this.privateCredentialService.countDeviceCredentials(searchText);
    }

    /**
     * Pairs with pageDevicesByDeviceCredentials: the same account, credential and search text give
     * the total for those pages.
     */
    @Override
    public int countDevices(@NonNull SystemAccount account, @NonNull DeviceCredential dc, String searchText) {
        return this.privateCredentialService.countDevices(account, dc, searchText);
    }

    @Override
    public List<DeviceCredentialInfo> pageDevicesByDeviceCredentials(@NonNull SystemAccount account, @NonNull DeviceCredential dc, String searchString, @NonNull Pageable pageable) {
        return this.privateCredentialService.pageDevicesByDeviceCredentials(account, dc, searchString, pageable);
    }
}
