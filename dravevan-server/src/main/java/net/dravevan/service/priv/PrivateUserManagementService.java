package net.dravevan.service.priv;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.schema.AccountingRecord;
import net.dravevan.schema.ApiToken;
import net.dravevan.schema.Group;
import net.dravevan.schema.RadiusConfig;
import net.dravevan.schema.Role;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;

/**
 * Service that should handle operations for Dravevan WEB application users.
 * 
 * <p>
 * Must not contain any specific implementation details
 * 
 */
public interface PrivateUserManagementService extends PrivateService {

    /**
     * Fields declared in an interface are implicitly public static final, so every implementation
     * and caller shares this one value. It is ordinary text, so compare it with equals rather than
     * ==, and keep in mind that an account could also carry this literal name.
     */
    String NO_OWNER_NAME = "None";

    /**
     * Method that returns RadiusConfig object
     * 
     * @param group
     *         Group object containing RadiusConfig needed for query
     * @return RadiusConfig object with m_id attribute not null
     */
    RadiusConfig getRadiusConfig(@NonNull Group group);

    /**
     * Method that deletes SystemAccount entities.
     * 
     * @param systemAccounts
     *         to be deleted
     * @throws ServiceException
     *         on failure
     */
    void deleteAccounts(@NonNull List<SystemAccount> systemAccounts) throws ServiceException;

    /**
     * Method that creates SystemAccount entity
     * 
     * @param account
     *         to be created
     * @param group
     *         where {@link SystemAccount} will be stored
     * @return true on success, false otherwise
     */
    boolean createAccount(@NonNull SystemAccount account, @NonNull Group group);

    /**
     * Method that updates password of SystemAccount
     * 
     * @param account
     *         to be updated
     * @param group
     *         where {@link SystemAccount} will be stored
     * @throws ServiceException
     *         if attached SystemAccount role has changed when trying to update password state
     */
    void updatePassword(@NonNull SystemAccount account, @NonNull Group group) throws ServiceException;

    /**
     * Method that recovers internal admin credentials
     * 
     * @param username
     *         to be recovered
     * @param password
     *         to be set
     * @throws ServiceException
     *         if critical error during {@link SystemAccount} creation occurs
     */
    void recoveryPassword(String username, String password) throws ServiceException;

    /**
     * Method that sets provided account role
     * 
     * @param account
     *         to be set up
     * @param role
     *         to be set
     */
    void setAccountRole(@NonNull SystemAccount account, @NonNull Role role);

    /**
     * Method that saves RadiusConfig to database
     * 
     * @param radiusConfig
     *         RadiusConfig to save
     * @param radiusConfigGroup
     *         group where {@link RadiusConfig} will be stored
     * @return saved RadiusConfig object with not null m_id field
     */
    RadiusConfig saveRadiusConfig(@NonNull RadiusConfig radiusConfig, @NonNull Group radiusConfigGroup);

    /**
     * Method that tests provided RadiusConfig against information provided with username and
     * password
     * 
     * @param username
     *         by which authentication will be tested
     * @param password
     *         by which authentication will be tested
     * @param radiusConfig
     *         to be used in authentication
     * @return true on successful authentication
     */
    boolean testRadiusConfig(
            @NonNull String username,
            @NonNull String password,
            @NonNull RadiusConfig radiusConfig);

    /**
     * Method that returns list of maximum {@code pageable} number of {@link SystemAccount}
     * 
     * @param group
     *         where {@link SystemAccount} are stored
     * @param pageable
     *         with upper limit of {@link SystemAccount}
     * @return {@link SystemAccount} object list with size same or less than upper limit of
     *         {@code pageable}
     */
    List<SystemAccount> pageSystemAccounts(@NonNull Group group, @NonNull Pageable pageable);

    /**
     * Method that return count of {@link SystemAccount}
     * 
     * @param group
     *         where {@link SystemAccount} are stored
     * @return count of {@link SystemAccount}
     */
    int countSystemAccounts(@NonNull Group group);

    /**
     * Method that returns {@link List}<{@link AccountingRecord}> size of provided {@code pageable}
     * 
     * @param group
     *         to be used in search
     * @param pageable
     *         pagination upper limit
     * @return {@link List}<{@link AccountingRecord}>
     */
    List<AccountingRecord> pageAccountingRecord(@NonNull Group group, @NonNull Pageable pageable);

    /**
     * Method that counts {@link AccountingRecord}
     * 
     * @param group
     *         to be used in count query
     * @return count of {@link AccountingRecord}
     */
    int countAccountingRecord(@NonNull Group group);

    /**
     * Method that creates new api token
     * 
     * @param group
     *         where {@link ApiToken} will be stored.
     * @return created {@link ApiToken}
     * @throws ServiceException
     *         if an error occurs during {@link SystemAccount} refresh
     */
    ApiToken createToken(@NonNull Group group) throws ServiceException;

    /**
     * Method that returns count of {@link ApiToken} objects
     * 
     * @return count of {@link ApiToken}
     */
    int countTokens();

    /**
     * Method that returns list of {@link ApiToken} limited by provided pageable
     * 
     * @param pageable
     *         which limits size of list
     * @return list of {@link ApiToken} limited by {@code pageable}
     */
    List<ApiToken> pageTokens(@NonNull Pageable pageable);

    /**
     * Method that deletes tokens from provided list
     * 
     * @param tokens
     *         to be deleted
     * @param group
     *         where {@link ApiToken} will be deleted
     */
    void deleteToken(@NonNull List<ApiToken> tokens, @NonNull Group group);

    /**
     * Method that returns all usernames for local and external accounts
     * 
     * @return {@link java.util.Collection} of {@link String}
     */
    Collection<String> getUsernames(boolean excludeOwner);

    /**
     * Method that returns only local {@link SystemAccount} usernames
     * 
     * @return {@link Collection<String>} of usernames
     */
    Collection<String> getLocalAccountsUsernames();

    /**
     * Method that returns all accounts
     * 
     * @return {@link List < SystemAccount >}
     */
    List<SystemAccount> findAllAccounts();

    /**
     * Method that stores provided value in account misc properties
     *
     * @param account
     *         to be updated
     * @param themeValue
     *         to be set
     */
    void saveTheme(SystemAccount account, String themeValue);

    /**
     * Method that returns value of set theme
     * 
     * @param account
     *         where selected theme is stored
     * @return theme value
     */
    String getTheme(SystemAccount account);

}
