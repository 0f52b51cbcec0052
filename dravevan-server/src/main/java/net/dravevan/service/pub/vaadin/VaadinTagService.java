/*
 * Declares the tag operations behind the Vaadin UI: creating and removing tags in a group, tagging
 * and untagging devices and accounts, and checking whether an account may reach a set of devices.
 * Most listings come as a count and a page call that take the same tag, group or device and an
 * optional filter string, with Pageable choosing the slice. Every method that declares
 * ServiceException also names it in rollbackFor, so throwing it rolls back all tag changes made in
 * that call, whether or not it is checked.
 */
package net.dravevan.service.pub.vaadin;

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
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface VaadinTagService extends PublicService {

    /**
     * Runs in a read-only transaction and answers for the whole device collection with one
     * boolean.
     */
    @Transactional(readOnly = true)
    boolean hasAccountAccessToDevices(@NonNull SystemAccount systemAccount, @NonNull Collection<Device> devices);

    boolean isAccountTagged(@NonNull SystemAccount systemAccount);

    boolean isDeviceTagged(@NonNull Device device);

    @Transactional(rollbackFor = ServiceException.class)
    void createTag(@NonNull Tag tag, @NonNull Group group) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    void removeTag(@NonNull Tag tag) throws ServiceException;

    long countTags(@NonNull Group group, String filter);

    List<Tag> pageTags(@NonNull Group group, @NonNull Pageable pageable, String filter);

    int countTaggedDevices(@NonNull Tag tag, String filter);

    List<Device> pageTaggedDevices(@NonNull Tag tag, @NonNull Pageable pageable, String filter);

    /**
     * Takes filter before pageable, the reverse of pageTags, so positional callers must keep this
     * order.
     */
    List<Tag> pageTagsIncludeStripSensitiveData(@NonNull Group group, String filter, @NonNull Pageable pageable);

    /**
     * s takes the place that filter holds in pageTagsIncludeStripSensitiveData.
     */
    long countTagsIncludeStripSensitiveData(@NonNull Group group, String s);

    int countNotTaggedDevices(@NonNull Tag tag, String filter);

    List<Device> pageNotTaggedDevices(@NonNull Tag tag, @NonNull Pageable pageable, String filter);

    int countTaggedAccounts(@NonNull Group group, @NonNull Tag tag, String filter);

    List<SystemAccount> pageTaggedAccounts(@NonNull Group group, @NonNull Tag tag, @NonNull Pageable pageable, String filter);

    int countNotTaggedAccounts(@NonNull Group group, @NonNull Tag tag, String filter);

    List<SystemAccount> pageNotTaggedAccounts(@NonNull Group group, @NonNull Tag tag, @NonNull Pageable pageable, String filter);

    int countDeviceTags(@NonNull Device device, String filter);

    List<Tag> pageDeviceTags(@NonNull Device device, String filter, @NonNull Pageable pageable);

    int countDeviceAccounts(@NonNull Device device, String filter);

    /**
     * Read-only like hasAccountAccessToDevices, and returns AccountToDeviceAccess entries rather
     * than SystemAccount objects.
     */
    @Transactional(readOnly = true)
    List<AccountToDeviceAccess> pageDeviceAccounts(@NonNull Device device, String filter, @NonNull Pageable pageable);

    /**
     * Takes many devices and one tag, while unTagDevice below takes one device and many tags.
     */
    @Transactional(rollbackFor = ServiceException.class)
    void unTagDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    void unTagDevice(@NonNull Device device, @NonNull Collection<Tag> tags) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    void unTagAccounts(@NonNull Collection<SystemAccount> accounts, @NonNull Tag tag) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    void tagDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    void tagAccounts(@NonNull Collection<SystemAccount> accounts, @NonNull Tag tag) throws ServiceException;

    Tag refreshTag(@NonNull Tag tag);

    /**
     * Uses the default transaction rules with no rollbackFor, and declares no checked exception,
     * applying value to the tags in filtered within one transaction.
     */
    @Transactional
    void updateStripingPolicy(@NonNull List<Tag> filtered, @NonNull BackupStrippingPolicy value);

    @Transactional(readOnly = true)
    List<SystemAccountToTagDto> pageSystemAccountToTag(String filter, @NonNull Pageable pageable);

    @Transactional(readOnly = true)
    int countSystemAccountToTag(String filter);

    @Transactional
    void unTagAccs(List<SystemAccountToTagDto> selected);

    /**
     * Takes the tag and the account as name strings rather than entities.
     */
    @Transactional(rollbackFor = ServiceException.class)
    void tagAcc(@NonNull String tag, @NonNull String accountName) throws ServiceException;

    /**
     * Only this no-argument overload is marked read-only; findAllTags(String) below has no
     * transaction annotation.
     */
    @Transactional(readOnly = true)
    List<Tag> findAllTags();

    long count();

    Collection<Tag> getTags();

    /**
     * Takes the tag as a string, while tagDevices takes a Tag entity.
     */
    @Transactional(rollbackFor = ServiceException.class)
    void tagDevice(@NonNull Device device, @NonNull String tag) throws ServiceException;

    List<Tag> findAllTags(String filter);
}
