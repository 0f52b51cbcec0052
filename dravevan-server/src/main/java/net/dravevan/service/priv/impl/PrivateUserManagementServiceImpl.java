/*
 * Manages system accounts (passwords, roles, themes), RADIUS settings, accounting records and API
 * tokens, handing storage to the repositories and announcing changes through the Spring event
 * publisher. Most methods that change data first write through a repository and then publish an
 * EntitySetChangeEvent or a more specific event, so listeners hear only of changes that were
 * stored. When createAccount or createToken fails to save, no event is published. Every method
 * that sets a password follows one order: record the plain length as a string, then replace the
 * password with its encoded form. Account deletion refuses to proceed unless at least one local
 * administrator would remain.
 */
package net.dravevan.service.priv.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.aaa.RadiusAAAProvider;
import net.dravevan.business.database.repository.AccountingRepository;
import net.dravevan.business.database.repository.ApiTokenRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.RadiusConfigRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.token.TokenFactory;
import net.dravevan.common.ui.theme.ThemeChangedEvent;
import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.AuthenticationType;
import net.dravevan.schema.Group;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.unsorted.event.AccessRoleChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok builds instances through a builder and generates no setters, so every collaborator must
 * be given to the builder; any left out stays null and fails on first use.
 */
@Builder
//@formatter:off
public class PrivateUserManagementServiceImpl implements PrivateUserManagementService {
//formatter:on

    private static final Logger log = LoggerFactory.getLogger(PrivateUserManagementServiceImpl.class);

    private ApplicationEventPublisher eventPublisher;
    private PasswordEncoder passwordEncoder;
    private RadiusAAAProvider radiusAAAProvider;
    private TokenFactory tokenFactory;
    private SystemAccountRepository systemAccountRepo;
    private AccountingRepository accountingRepo;
    private RadiusConfigRepository radiusConfigRepo;
    private ApiTokenRepository apiTokenRepo;
    private DeviceRepository deviceRepo;

    @Override
    public RadiusConfig getRadiusConfig(@NonNull Group group) {
        log.debug("Getting radius config");
        return radiusConfigRepo.findByGroup(group);
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void deleteAccounts(@NonNull List<SystemAccount> accountsToDelete) throws ServiceException {
        log.info("Deleting {} account(s)", Arrays.toString(accountsToDelete.toArray()));

        // Starts from every stored account and takes away the ones to be deleted, so the check
        // below sees exactly the accounts that would survive; removeAll matches by SystemAccount
        // equality.
        Collection<SystemAccount> allStoredAccounts = systemAccountRepo.findAll();
        allStoredAccounts.removeAll(accountsToDelete);

        // Example: stored accounts A (LOCAL, ADMINISTRATOR) and B (RADIUS, ADMINISTRATOR);
        // deleting A leaves only B, which is not local, so the flag stays false and the delete is
        // refused.
        boolean adminLocalAccountRemains = false;
        for (SystemAccount account : allStoredAccounts) {
            if (AuthenticationType.LOCAL.equals(account.getAuthType()) && Role.ADMINISTRATOR.equals(account.getRole())) {
                adminLocalAccountRemains = true;
                break;
            }
        }

        if (adminLocalAccountRemains) {
            // Device ownership is cleared before the accounts are deleted, so the devices are
            // detached before their owners go.
            deviceRepo.setDeviceOwnerToNull(accountsToDelete);
            systemAccountRepo.delete(accountsToDelete);
            eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccount.class, EntitySetOperation.REMOVE, accountsToDelete));
        } else {
            log.debug("Unable to delete accounts, 1 local administrator account must be present!");
            // Nothing has been changed by this point; the exception is listed in rollbackFor, so
            // the caller sees the transaction rolled back either way.
            throw new ServiceException("One local administrator account must be present in Dravevan");
        }
    }

    @Override
    public boolean createAccount(@NonNull SystemAccount account, @NonNull Group group) {
        log.trace("Creating new account '{}'", account.getUsername());

        // Only LOCAL accounts have their password hashed here; other authentication types are
        // saved with the password field as given.
        if (AuthenticationType.LOCAL.equals(account.getAuthType())) {
            log.trace("Encoding account password and password length");
            // The length must be taken before encoding, since afterwards the field holds the hash;
            // for example "secret12" is stored as passwordLength "8".
            account.setPasswordLength(String.valueOf(account.getPassword().length()));
            account.setPassword(passwordEncoder.encode(account.getPassword()));
        }

        account.setGroup(group);

        // A constraint violation on save is turned into a false result instead of an exception,
        // and in that case no event is published.
        try {
            systemAccountRepo.save(account);
        } catch (DataIntegrityViolationException e) {
            log.info("Failed to create account, cause: {}", e.getMostSpecificCause().getMessage());
            return false;
        }

        log.info("New account created. {}", account);
        // The event carries the group rather than the new account.
        eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccount.class, EntitySetOperation.ADD, group));

        return true;
    }

    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void updatePassword(@NonNull SystemAccount account, @NonNull Group group) throws ServiceException {
        log.debug("Updating password for '{}' account", account.getUsername());
        // Reads the stored copy by username and group, so only the password of the passed account
        // is used and its other fields are ignored.
        SystemAccount storedAccount = systemAccountRepo.findByUsernameAndGroup(account.getUsername(), group);
        if (storedAccount == null) {
            log.info("Unable to update password for '{}' account", account.getUsername());
            throw new ServiceException("Account does not exists anymore");
        }

        // Same order as in createAccount: plain length first, then the encoded password replaces
        // the plain one.
        storedAccount.setPasswordLength(String.valueOf(account.getPassword().length()));
        storedAccount.setPassword(passwordEncoder.encode(account.getPassword()));

        log.info("Account '{}' password updated", account.getUsername());

        systemAccountRepo.save(storedAccount);

        eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccount.class, EntitySetOperation.MODIFY, storedAccount));
    }

    /**
     * This method does not require to specify password, because it is used for recovery password functionality when user has forgot his
     * password
     */
    @Override
    public void recoveryPassword(String username, String newPassword) throws ServiceException {
        log.debug("Recovering password for '{}' account", username);
        // Unlike updatePassword, the lookup uses the username alone, with no group and no check of
        // the old password, and this method has no @Transactional.
        SystemAccount updatedAccount = systemAccountRepo.findByUsername(username);
        if (updatedAccount == null) {
            log.info("Unable to update password for '{}' account. Not found", username);
            throw new ServiceException("Account no longer exists");
        }
        updatedAccount.setPasswordLength(String.valueOf(newPassword.length()));
        updatedAccount.setPassword(passwordEncoder.encode(newPassword));

        systemAccountRepo.save(updatedAccount);
        log.info("Account '{}' password updated", username);

        eventPublisher.publishEvent(new EntitySetChangeEvent(SystemAccount.class, EntitySetOperation.MODIFY, updatedAccount));
    }

    @Override
    @Transactional
    public void setAccountRole(@NonNull SystemAccount account, @NonNull Role role) {
        // The old role is kept before it is overwritten so the event can report both the previous
        // role and the saved account.
        Role oldRole = account.getRole();
        account.setRole(role);
        account = systemAccountRepo.save(account);

        // account role change fires event
        eventPublisher.publishEvent(new AccessRoleChangedEvent(account, oldRole));
    }

    @Override
    @Transactional
    public void saveTheme(@NonNull SystemAccount account, @NonNull String theme) {
        // Reloads the account by id and sets the theme on it without a save call, so storing the
        // new theme depends on the surrounding transaction's handling of the reloaded entity; the
        // event carries only the theme string.
        account = systemAccountRepo.findById(account.getId());

        account.setTheme(theme);
        eventPublisher.publishEvent(new ThemeChangedEvent(theme));
    }

    @Override
    public String getTheme(@NonNull SystemAccount account) {
        // Reads from a freshly loaded account, so an out-of-date theme on the caller's copy does
        // not affect the result.
        return systemAccountRepo.findById(account.getId()).getTheme();
    }

    @Override
    @Transactional
    public RadiusConfig saveRadiusConfig(@NonNull RadiusConfig config, @NonNull Group group) {
        log.info("Saving radius config {}", config);
        config.setGroup(group);
        return radiusConfigRepo.save(config);
    }

    @Override
    public boolean testRadiusConfig(@NonNull String username, @NonNull String password, @NonNull RadiusConfig config) {
        log.info("Testing radius");
        // Checks the given credentials against the given config without saving it, so a config can
        // be tried before saveRadiusConfig stores it.
        return radiusAAAProvider.authentication(username, password, config);
    }

    @Override
    public List<SystemAccount> pageSystemAccounts(@NonNull Group group, @NonNull Pageable pageable) {
        return systemAccountRepo.pageSystemAccounts(group, pageable);
    }

    @Override
    public int countSystemAccounts(@NonNull Group group) {
        return systemAccountRepo.countSystemAccounts(group);
    }

    @Override
    public List<AccountingRecord> pageAccountingRecord(@NonNull Group group, @NonNull Pageable pageable) {
        return accountingRepo.pageAccountingRecords(group, pageable);
    }

    @Override
    public int countAccountingRecord(@NonNull Group group) {
        return accountingRepo.countAccountingRecords(group);
    }

    @Override
    public ApiToken createToken(@NonNull Group group) throws ServiceException {
        log.info("Creating new API token");
        ApiToken apiToken;
        try {
            // Any failure in generating or saving the token is wrapped in a ServiceException that
            // carries the original message, and no event is published.
            apiToken = tokenFactory.generateToken();
            apiTokenRepo.save(apiToken);
        } catch (Exception e) {
            log.warn("Unable to create token {}", e.getMessage());
            throw new ServiceException("Unable to create token. " + e.getMessage());
        }

        eventPublisher.publishEvent(new EntitySetChangeEvent(ApiToken.class, EntitySetOperation.ADD, group));
        return apiToken;
    }

    @Override
    public int countTokens() {
        return apiTokenRepo.count();
    }

    @Override
    public List<ApiToken> pageTokens(@NonNull Pageable pageable) {
        Page<ApiToken> page = apiTokenRepo.findAll(pageable);
        // Copies the page content into a new mutable list, detached from the Page object.
        return new ArrayList<>(page.getContent());
    }

    @Override
    public void deleteToken(@NonNull List<ApiToken> tokens, @NonNull Group group) {
        log.info("Deleting {} tokens", tokens.size());
        // The group is used only for the event; the tokens are deleted as given.
        apiTokenRepo.delete(tokens);
        eventPublisher.publishEvent(new EntitySetChangeEvent(ApiToken.class, EntitySetOperation.REMOVE, group));
    }

    @Override
    public Collection<String> getUsernames(boolean includeDravevanName) {
        List<String> userNames = systemAccountRepo.findAll().stream()
                .map(SystemAccount::getUsername)
                .collect(Collectors.toList());
        if (includeDravevanName) {
            // The literal "None" is appended after all real usernames when the flag is set.
            userNames.add("None");
        }
        return userNames;
    }

    @Override
    public Collection<String> getLocalAccountsUsernames() {
        // Keeps only accounts whose authentication type is LOCAL.
        return systemAccountRepo.findAll().stream()
                .filter(systemAccount -> systemAccount.getAuthType() == AuthenticationType.LOCAL)
                .map(SystemAccount::getUsername)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<SystemAccount> findAllAccounts() {
        // Copies the result into a new list while the read-only transaction is open.
        return new ArrayList<>(this.systemAccountRepo.findAll());
    }

}
