/*
 * Declares account and access management for the Vaadin UI: local accounts with passwords, roles
 * and themes, RADIUS settings with a test call, accounting records and API tokens. A Group scopes
 * most calls, but counting and paging tokens take none. Only deleteAccounts and updatePassword
 * roll back on ServiceException.
 */
package net.dravevan.service.pub.vaadin;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.Group;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface VaadinUserManagementService extends PublicService {

    RadiusConfig getRadiusConfig(@NonNull Group group);

    @Transactional(rollbackFor = ServiceException.class)
    void deleteAccounts(@NonNull List<SystemAccount> toDelete) throws ServiceException;

    /**
     * Reports the outcome as a boolean and declares no checked exception, unlike updatePassword.
     */
    boolean createAccount(@NonNull SystemAccount account, @NonNull Group group);

    @Transactional(rollbackFor = ServiceException.class)
    void updatePassword(@NonNull SystemAccount toEdit, @NonNull Group group) throws ServiceException;

    void recoveryPassword(String userName, String password) throws ServiceException;

    @Transactional
    void setAccountRole(@NonNull SystemAccount toSave, @NonNull Role role);

    @Transactional
    void saveTheme(@NonNull SystemAccount toSave, @NonNull String selectedTheme);

    String getTheme(@NonNull SystemAccount account);

    @Transactional
    RadiusConfig saveRadiusConfig(@NonNull RadiusConfig config, @NonNull Group group);

    boolean testRadiusConfig(@NonNull String username, @NonNull String password, @NonNull RadiusConfig config);

    List<SystemAccount> pageSystemAccounts(@NonNull Group group, @NonNull Pageable pageable);

    int countSystemAccounts(@NonNull Group group);

    List<AccountingRecord> pageAccountingRecord(@NonNull Group group, @NonNull Pageable pageable);

    int countAccountingRecord(@NonNull Group group);

    /**
     * Needs a group and may throw ServiceException, while deleteToken also takes a group but
     * declares no checked exception.
     */
    ApiToken createToken(@NonNull Group group) throws ServiceException;

    int countTokens();

    List<ApiToken> pageTokens(@NonNull Pageable pageable);

    void deleteToken(@NonNull List<ApiToken> tokensToDelete, @NonNull Group group);

    Collection<String> getUsernames(boolean onlyLocalAccounts);

    Collection<String> getLocalAccountsUsernames();

    @Transactional(readOnly = true)
    List<SystemAccount> findAllAccounts();
}
