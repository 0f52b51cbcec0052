package net.dravevan.service.priv;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.dto.AccountToDeviceAccess;
import net.dravevan.dto.SystemAccountToTagDto;
import net.dravevan.schema.BackupStrippingPolicy;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;

/**
 * Service that should handle operations for {@link Tag}.
 * 
 * <p>Must not contain any specific implementation details
 * 
 */
public interface PrivateTagService extends PrivateService {

    /**
     * Method that checks if account has access to provided devices
     * 
     * @param account
     *         to be checked
     * @param devices
     *         to be checked
     * @return true if provided devices has same tag as specified in account
     */
    boolean hasAccountAccessToDevices(@NonNull SystemAccount account, @NonNull Collection<Device> devices);

    /**
     * Method that checks if provided {@link SystemAccount} has any {@link Tag}
     * 
     * @param account
     *         to be checked
     * @return true if account has at least one {@link Tag}
     */
    boolean isAccountTagged(@NonNull SystemAccount account);

    /**
     * Method that checks if provided {@link Device} has any {@link Tag}
     * 
     * @param device
     *         to be checked
     * @return true if device has at least one {@link Tag}
     */
    boolean isDeviceTagged(@NonNull Device device);

    /**
     * Method that persist provided {@link Tag}
     * 
     * @param tag
     *         to be persisted
     * @param group
     *         relation for tag
     * @throws ServiceException
     *         if something goes wrong while persisting or refreshing {@link Group}
     */
    void createTag(@NonNull Tag tag, @NonNull Group group) throws ServiceException;

    /**
     * Method that removes provided {@link Tag} from DB
     * 
     * @param tag
     *         to be removed
     * @throws ServiceException
     *         if something goes wrong while removing tag
     */
    void removeTag(@NonNull Tag tag) throws ServiceException;

    /**
     * Method that counts all existing {@link Tag} that match filter
     * 
     * @param group
     *         relation
     * @param filter
     *         to be used in search
     * @return count of {@link Tag}
     */
    long countTags(@NonNull Group group, String filter);

    /**
     * Method that returns list of maximum {@code pageable} number of {@link Tag}
     * 
     * @param group
     *         relation
     * @param pageable
     *         pagination
     * @param filter
     *         to be used in search
     * @return list of {@link Tag}
     */
    List<Tag> pageTags(@NonNull Group group, @NonNull Pageable pageable, String filter);

    /**
     * Method that count all existing {@link Device} that are tagged with {@code tag}
     * 
     * @param tag
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return count of {@link Device}
     */
    int countTaggedDevices(@NonNull Tag tag, String filter);

    /**
     * Method that return list of maximum {@code pageable} size
     * 
     * @param tag
     *         to be used in search
     * @param pageable
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return list of {@link Device}
     */
    List<Device> pageTaggedDevices(@NonNull Tag tag, @NonNull Pageable pageable, String filter);

    /**
     * Method that returns all tags including strip_sensitive_data
     * 
     * @param group
     *         to be used for search
     * @param filter
     *         to be used for search
     * @param pageable
     *         to be used for search
     * @return {@link List< Tag >}
     */
    List<Tag> pageTagsIncludeStripSensitiveData(@NonNull Group group, String filter, @NonNull Pageable pageable);

    /**
     * Method that returns count of all tags including strip_sensitive_data
     * 
     * @param group
     *         to be used for search
     * @param filter
     *         to be used for search
     * @return tags count
     */
    long countTagsIncludeStripSensitiveData(@NonNull Group group, String filter);

    /**
     * Method that counts all existing {@link Device} that are NOT tagged with {@code tag}
     * 
     * @param tag
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return count of {@link Device}
     */
    int countNotTaggedDevices(@NonNull Tag tag, String filter);

    /**
     * Method that returns list of maximum {@code pageable} size
     * 
     * @param tag
     *         to be used in search
     * @param pageable
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return list of {@link Device}
     */
    List<Device> pageNotTaggedDevices(@NonNull Tag tag, @NonNull Pageable pageable, String filter);

    /**
     * Method that count all existing {@link SystemAccount} that are tagged with {@code tag}
     * 
     * @param group
     *         to be used in search
     * @param tag
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return count of {@link SystemAccount}
     */
    int countTaggedAccounts(@NonNull Group group, @NonNull Tag tag, String filter);

    /**
     * Method that return list of maximum {@code pageable} size
     * 
     * @param group
     *         to be used in search
     * @param tag
     *         to be used in search
     * @param pageable
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return list of {@link SystemAccount}
     */
    List<SystemAccount> pageTaggedAccounts(@NonNull Group group, @NonNull Tag tag, @NonNull Pageable pageable, String filter);

    /**
     * Method that count all existing {@link SystemAccount} that are not tagged with {@code tag} and
     * different from account owner
     * 
     * @param group
     *         to be used in search
     * @param tag
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return count of {@link SystemAccount}
     */
    int countNotTaggedAccounts(@NonNull Group group, @NonNull Tag tag, String filter);

    /**
     * Method that return list of maximum {@code pageable} size
     * 
     * @param group
     *         to be used in search
     * @param tag
     *         to be used in search
     * @param pageable
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return list of {@link SystemAccount}
     */
    List<SystemAccount> pageNotTaggedAccounts(@NonNull Group group, @NonNull Tag tag, @NonNull Pageable pageable, String filter);

    /**
     * Method that count all {@link Tag} in provided {@link Device}
     * 
     * @param device
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return count of {@link Tag}
     */
    int countDeviceTags(@NonNull Device device, String filter);

    /**
     * Method that return list of maximum {@code pageable} size
     * 
     * @param device
     *         to be used in search
     * @param filter
     *         to be used in search
     * @param pageable
     *         to be used in search
     * @return list of {@link Tag}
     */
    List<Tag> pageDeviceTags(@NonNull Device device, String filter, @NonNull Pageable pageable);

    /**
     * Method that count all {@link SystemAccount} in provided {@link Device}
     * 
     * @param device
     *         to be used in search
     * @param filter
     *         to be used in search
     * @return count of {@link SystemAccount}
     */
    int countDeviceAccounts(@NonNull Device device, String filter);

    /**
     * Method that return list of maximum {@code pageable} size
     * 
     * @param device
     *         to be used in search
     * @param filter
     *         to be used in search
     * @param pageable
     *         to be used in search
     * @return list of {@link AccountToDeviceAccess}
     */
    List<AccountToDeviceAccess> pageDeviceAccounts(@NonNull Device device, String filter, @NonNull Pageable pageable);

    /**
     * Method that remove {@link Tag} from provided {@link Collection<Device>}
     * 
     * @param devices
     *         to be updated
     * @param tag
     *         to be removed from all {@link Device}
     * @throws ServiceException
     *         if something goes wrong while removing tag
     */
    void unTagDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) throws ServiceException;

    /**
     * Method that remove {@link Tag} from provided {@link Device}
     * 
     * @param device
     *         to be updated
     * @param tags
     *         to be removed from {@link Device}
     * @throws ServiceException
     *         if something goes wrong during tag removal
     */
    void unTagDevice(@NonNull Device device, @NonNull Collection<Tag> tags) throws ServiceException;

    /**
     * Method that removed {@link Tag} from provided {@code accounts}
     * 
     * @param accounts
     *         affected by method
     * @param tag
     *         to be removed
     * @throws ServiceException
     *         if something goes wrong during tag removal
     */
    void unTagAccounts(@NonNull Collection<SystemAccount> accounts, @NonNull Tag tag) throws ServiceException;

    /**
     * Method that add {@link Tag} to provided {@link Device}
     * 
     * @param devices
     *         to be updated
     * @param tag
     *         to be added
     * @throws ServiceException
     *         if something goes wrong during tag addition
     */
    void tagDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) throws ServiceException;

    /**
     * Method that adds {@link Tag} to provided {@code accounts}
     * 
     * @param accounts
     *         affected by method
     * @param tag
     *         to be added to {@code accounts}
     * @throws ServiceException
     *         if something goes wrong during {@code tag} addition.
     */
    void tagAccounts(@NonNull Collection<SystemAccount> accounts, @NonNull Tag tag) throws ServiceException;

    /**
     * Method that refreshes provided {@link Tag}
     * 
     * @param tag
     *         to be refreshed
     * @return refreshed {@link Tag}
     */
    Tag refreshTag(@NonNull Tag tag);

    /**
     * Method that updates provided tags with defined stripping policy
     * 
     * @param tags
     *         to be updated
     * @param policy
     *         to be set
     */
    void updateStripingPolicy(@NonNull List<Tag> tags, @NonNull BackupStrippingPolicy policy);

    /**
     * Method that return list of maximum {@code pageable} size of {@link SystemAccountToTagDto}
     *
     * @param filter
     *         to be used in search
     * @param pageable
     *         to be used in search
     * @return list of {@link SystemAccountToTagDto}
     */
    List<SystemAccountToTagDto> pageSystemAccountToTag(String filter, @NonNull Pageable pageable);

    /**
     * Method that returns count of provided {@code filter}
     *
     * @param filter
     *         to be used in search
     * @return count as integer
     */
    int countSystemAccountToTag(String filter);

    /**
     * Method that removes provided {@link SystemAccountToTag}
     *
     * @param accs
     *         to be removed
     */
    void unTagAccs(@NonNull List<SystemAccountToTagDto> accs);

    /**
     * Method that relates {@link SystemAccount} and {@link Tag}
     *
     * @param accountName
     *         to be used in relation
     * @param tagName
     *         to be used in relation
     * @throws ServiceException
     *         if operation fails
     */
    void tagAcc(@NonNull String accountName, @NonNull String tagName) throws ServiceException;

    /**
     * Method that return all tags in system
     * 
     * @return list of {@link Tag}
     */
    List<Tag> findAllTags();

    /**
     * Method that returns count of {@link Tag} in database
     *
     * @return count
     */
    long count();

    /**
     * Method that returns all {@link Tag} as collection
     *
     * @return collection of {@link Tag}
     */
    Collection<Tag> getTags();

    /**
     * Tags a single device with the tag given by its name, unlike tagDevices, which takes a Tag
     * entity and a collection of devices. The name is a plain String, so matching a stored tag
     * depends on the exact text passed in. Both arguments are non-null, and failures surface as
     * ServiceException rather than as a return value.
     */
    void tagDevice(@NonNull Device device, @NonNull String tagName) throws ServiceException;

    /**
     * Method that return all tags in system with specified filter
     *
     * @return list of {@link Tag}
     */
    List<Tag> findAllTags(String filter);
}
