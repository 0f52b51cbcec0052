/*
 * Exposes account, password, theme, RADIUS, accounting-record and API-token operations to the
 * Vaadin UI by forwarding each call unchanged to the private user-management service. Most
 * mutating calls are first logged with the signed-in user's name. Lookups, counts and pages pass
 * straight through. Count and page methods pair up over the same group so grids can size and fetch
 * consistently.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.Group;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateUserManagementService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.ui.DravevanUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

@Slf4j
@Builder
public class VaadinUserManagementServiceImpl implements VaadinUserManagementService {

    /**
     * Signed-in UI user, injected by Spring or set through the builder. Logged calls read its
     * username first, so it must be set before they run.
     */
    @Autowired DravevanUser userInfo;
    @NonNull private final PrivateUserManagementService privateUserManagementService;

    @Override
    public boolean createAccount(@NonNull SystemAccount account, @NonNull Group group) {
        log.info("User '{}' creating new '{}'", userInfo.getUsername(), account);
        return privateUserManagementService.createAccount(account, group);
    }

    @Override
    public void deleteAccounts(@NonNull List<SystemAccount> accounts) throws ServiceException {
        log.info("User '{}' deleting '{}' account(s) : '{}'", userInfo.getUsername(), accounts.size(), accounts);
        privateUserManagementService.deleteAccounts(accounts);
    }

    @Override
    public void updatePassword(@NonNull SystemAccount account, @NonNull Group group) throws ServiceException {
        log.info("User '{}' updating password '{}'", userInfo.getUsername(), account);
        privateUserManagementService.updatePassword(account, group);
    }

    @Override
    public void recoveryPassword(String username, String newPassword) throws ServiceException {
        privateUserManagementService.recoveryPassword(username, newPassword);
    }

    @Override
    public void setAccountRole(@NonNull SystemAccount account, @NonNull Role role) {
        log.info("User '{}' setting role '{}' for '{}'", userInfo.getUsername(), role, account);
        privateUserManagementService.setAccountRole(account, role);
    }

    @Override
    public void saveTheme(@NonNull SystemAccount account, @NonNull String theme) {
        // The log names the theme but not the account whose theme changes.
        log.info("User '{}' setting theme to '{}'", userInfo.getUsername(), theme);
        privateUserManagementService.saveTheme(account, theme);
    }

    @Override
    public String getTheme(@NonNull SystemAccount account) {
        return privateUserManagementService.getTheme(account);
    }

    @Override
    public RadiusConfig saveRadiusConfig(@NonNull RadiusConfig config, @NonNull Group group) {
        log.info("User '{}' updating '{}'", userInfo.getUsername(), config);
        return privateUserManagementService.saveRadiusConfig(config, group);
    }

    @Override
    public boolean testRadiusConfig(@NonNull String username, @NonNull String password, @NonNull RadiusConfig config) {
        // Only the password's length is logged, never its value; for "secret1" the line records
        // '7' chars.
        log.info("User '{}' trigger radius test operation with username '{}', password length '{}' chars and '{}'",
                userInfo.getUsername(),
                username,
                password.length(),
                config);
        return privateUserManagementService.testRadiusConfig(username, password, config);
    }

    @Override
    public RadiusConfig getRadiusConfig(@NonNull Group group) {
        return privateUserManagementService.getRadiusConfig(group);
    }

    @Override
    public List<SystemAccount> pageSystemAccounts(@NonNull Group group, @NonNull Pageable pageable) {
        return privateUserManagementService.pageSystemAccounts(group, pageable);
    }

    @Override
    public int countSystemAccounts(@NonNull Group group) {
        return privateUserManagementService.countSystemAccounts(group);
    }

    @Override
    public List<AccountingRecord> pageAccountingRecord(@NonNull Group group, @NonNull Pageable pageable) {
        return privateUserManagementService.pageAccountingRecord(group, pageable);
    }

    @Override
    public int countAccountingRecord(@NonNull Group group) {
        return privateUserManagementService.countAccountingRecord(group);
    }

    @Override
    public ApiToken createToken(@NonNull Group group) throws ServiceException {
        log.info("User '{}' creating new API token", userInfo.getUsername());
        return privateUserManagementService.createToken(group);
    }

    @Override
    public int countTokens() {
        return privateUserManagementService.countTokens();
    }

    @Override
    public List<ApiToken> pageTokens(@NonNull Pageable pageable) {
        return privateUserManagementService.pageTokens(pageable);
    }

    @Override
    public void deleteToken(@NonNull List<ApiToken> tokens, @NonNull Group group) {
        log.info("User '{}' deleting '{}' API token(s) : '{}'", userInfo.getUsername(), tokens.size(), tokens);
        privateUserManagementService.deleteToken(tokens, group);
    }

    @Override
    public Collection<String> getUsernames(boolean includeDravevanName) {
        return privateUserManagementService.getUsernames(includeDravevanName);
    }

    @Override
    public Collection<String> getLocalAccountsUsernames() {
        return privateUserManagementService.getLocalAccountsUsernames();
    }

    @Override
    public List<SystemAccount> findAllAccounts() {
        return privateUserManagementService.findAllAccounts();
    }

}
