/*
 * Manages tags that link system accounts and devices, and keeps device discovery in step when tags
 * tied to connector config groups change. Query methods pass an optional search text to repository
 * calls, using the unfiltered query when the text is null or empty. Mutating methods reload
 * entities, change tag links inside a transaction and publish account or device tag-change events
 * through the injected publisher. When a device's set of connector config groups shrinks or the
 * tag owning a group is added or removed, they hand the devices to discoverIfRequired. That helper
 * clears the devices' connections at once but defers the asynchronous discovery request until the
 * transaction commits, so it must run inside an active transaction.
 */
package net.dravevan.service.priv.impl;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.core.event.DiscoveryStartedEvent;
import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.SystemAccountRepository;
import net.dravevan.business.database.repository.SystemAccountToTagRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.TagRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.dto.AccountToDeviceAccess;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.dto.SystemAccountToTagDto;
import net.dravevan.schema.AbstractEntity;
import net.dravevan.schema.BackupStrippingPolicy;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.SystemAccountToTag;
import net.dravevan.schema.SystemSettings;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateTagService;
import net.dravevan.ui.DravevanUser;
import net.dravevan.unsorted.event.AccountTagsChangedEvent;
import net.dravevan.unsorted.event.DeviceTagsChangedEvent;
import net.dravevan.unsorted.event.TagCreatedEvent;
import net.dravevan.unsorted.event.TagRemovedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.concurrent.ListenableFuture;

/**
 * @see net.dravevan.service.priv.PrivateTagService
 *
 */
@Builder
public class PrivateTagServiceImpl implements PrivateTagService {
    
    private static final Logger log = LoggerFactory.getLogger(PrivateTagServiceImpl.class);
    
    @NonNull
    private ApplicationEventPublisher eventPublisher;

    /**
     * Used only from the after-commit hook in discoverIfRequired to start asynchronous discovery.
     */
    @NonNull
    private DiscoveryBackupService discoveryBackupService;

    /**
     * Main source of tag lookups, counts and pages; most query methods here delegate straight to
     * it.
     */
    @NonNull
    private TagRepository tagRepo;
    @NonNull
    private SystemAccountRepository systemAccountRepo;
    @NonNull
    private DeviceRepository deviceRepo;
    
    /**
     * Holds the account-to-tag link rows; deleting these is how accounts lose a tag.
     */
    @NonNull
    private SystemAccountToTagRepository systemAccountToTagRepo;

    /**
     * Looked up by tag; whether a tag owns a group decides if tagging or removing it can queue
     * discovery.
     */
    @NonNull
    private ConnectorConfigGroupRepository connectorConfigGroupRepo;

    @NonNull
    private ConnectorConfigRepository connectorConfigRepo;

    /**
     * Read in discoverIfRequired for the earliest-created settings row, whose two flags decide
     * whether discovery is requested.
     */
    @NonNull
    private SystemSettingsRepository systemSettingsRepo;

    /**
     * Device connections are deleted when discovery is queued and when a tag's connector group is
     * torn down.
     */
    @NonNull
    private DeviceConnectionRepository deviceConnectionRepo;

    @Autowired DravevanUser userInfo;


    /**
     * An untagged account is treated as reaching every device, and a tagged account is too when
     * asked about an empty collection. Otherwise the repository counts how many of the given
     * devices the account can reach, and access needs that count to reach the collection size: for
     * 3 devices and a count of 2 the result is false.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean hasAccountAccessToDevices(@NonNull SystemAccount account, @NonNull Collection<Device> devices) {

        if (isAccountTagged(account))  {
            // account with tags cannot have global access
            if (!devices.isEmpty() && tagRepo.countDevicesAccountHasAccessTo(account, devices) < devices.size()) {
                // if any of the devices is without match - no access
                return false;
            }
        }
        
        return true;
    }

    @Override
    public boolean isAccountTagged(@NonNull SystemAccount account) {
        return tagRepo.isAccountTagged(account);
    }

    @Override
    public boolean isDeviceTagged(@NonNull Device device) {
        return tagRepo.isDeviceTagged(device);
    }
    
    /**
     * Name uniqueness is checked with findByName before saving, so a duplicate name fails with
     * ServiceException before any write. rollbackFor extends Spring's default rollback, which
     * covers only unchecked exceptions, to ServiceException. TagCreatedEvent is published only
     * after the save succeeded and carries the saved tag with its group set.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void createTag(@NonNull Tag tag, @NonNull Group group) throws ServiceException {
        if (tagRepo.findByName(tag.getName()) != null) {
            log.debug("Cannot create tag. Tag with same name '{}' already exists.", tag.getName());
            throw new ServiceException("Tag with same name already exists");
        }
        
        try {
            tag.setGroup(group);
            tagRepo.save(tag);
            log.debug("New tag '{}' created", tag);
        } catch (DataAccessException ex) {
            // A DataAccessException from the save becomes a ServiceException with a generic retry
            // message, which also rolls the transaction back.
            log.warn("Failed to create tag {}. Reason = {}", tag.getName(), ex.getMessage());
            throw new ServiceException("Cannot create tag. Try again, please");
        }
        
        eventPublisher.publishEvent(
            TagCreatedEvent.builder()
                    .tag(tag)
                    .build()
        );
    }
    
    /**
     * Works from a freshly loaded tag, so a tag already deleted fails with "Tag does not exist".
     * Affected accounts and managed devices are gathered first, while their links to the tag still
     * exist, because they feed the events sent at the end. If the tag owns a connector config
     * group, the group is torn down and the affected devices that now have the default or one
     * connector group are queued for discovery.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void removeTag(@NonNull Tag tag) throws ServiceException {

        log.info("User {} removing tag {}", userInfo.getAccount().getUsername(), tag);

        // orElseThrow maps a missing id to ServiceException, the same exception type used for
        // database failures below.
        Tag dbTag = tagRepo.findById(tag.getId()).orElseThrow(() -> new ServiceException("Tag does not exist"));

        // Retrieve all the accounts for which allowed access to device is via this tag.
        Collection<SystemAccount> affectedAccounts = systemAccountRepo.findAllByTagsIsIn(dbTag);

        // retrieve all devices managed which had access via this tag.
        Collection<Device> affectedDevices = deviceRepo.findAllByManagedIsTrueAndTagsIsIn(dbTag);

        // Remove only from devices that are managed.

        if (!affectedDevices.isEmpty()) {
            // Only the managed devices gathered above lose the tag in memory here.
            affectedDevices.forEach(device -> device.removeTag(dbTag));
        }

        //Handle connector config group and connector config
        Collection<Device> discoveryRequired = null;

        ConnectorConfigGroup connectorConfigGroup = connectorConfigGroupRepo.findByTag(dbTag);
        if (Objects.nonNull(connectorConfigGroup)) {
            // Deletes run from the device connections that use the group's configs, to the
            // configs, to the group itself.
            deviceConnectionRepo.deleteAllByConnectorConfigIn(connectorConfigGroup.getConnectorConfigs());
            connectorConfigRepo.deleteAllByConnectorConfigGroup(connectorConfigGroup);
            connectorConfigGroupRepo.delete(connectorConfigGroup);
            if (!affectedDevices.isEmpty()) {
                // Computed only when a connector group existed and managed devices were affected;
                // otherwise it stays null and no discovery is queued.
                discoveryRequired = deviceRepo.findAllDevicesWithDefaultOrOneConnectorGroup(affectedDevices);
            }
        }

        try {
            // Account links are deleted before the tag itself. A DataAccessException from either
            // step becomes a ServiceException, rolling back the whole removal, including the
            // connector group deletes above.
            systemAccountToTagRepo.deleteAllByTag(dbTag);
            tagRepo.delete(dbTag);
        } catch (DataAccessException ex) {
            log.warn("Failed to remove tag {}. Reason = {}", dbTag.getName(), ex.getMessage());
            throw new ServiceException("Cannot remove tag. Try again, please");
        } 

        // The account and device change events are sent only when something was affected, while
        // TagRemovedEvent is always sent, possibly with empty collections.
        if (!affectedAccounts.isEmpty()) {
            eventPublisher.publishEvent(
                    AccountTagsChangedEvent.builder()
                            .affectedAccounts(affectedAccounts)
                            .build()
            );
        }

        if (!affectedDevices.isEmpty()) {
            eventPublisher.publishEvent(
                    DeviceTagsChangedEvent.builder().build()
            );
        }

        eventPublisher.publishEvent(
                TagRemovedEvent.builder()
                        .affectedAccounts(affectedAccounts)
                        .affectedDevices(affectedDevices)
                        .build()
        );

        // Runs last: it deletes the queued devices' connections now and asks for discovery only
        // after commit.
        if (Objects.nonNull(discoveryRequired)) {
            discoverIfRequired(discoveryRequired);
        }

    }
    
    /**
     * Same pattern as the count and page pairs below: a null or empty search text uses the
     * unfiltered repository query, anything else is first passed through DbUtils.toSearchString
     * and given to the filtered overload. Each count method matches its page method, so a grid can
     * size itself and fetch pages with the same filter.
     */
    @Override
    public long countTags(@NonNull Group group, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.countByGroup(group);
        }
        
        return tagRepo.countByGroup(group, DbUtils.toSearchString(searchText));
    }
    
    @Override
    public List<Tag> pageTags(@NonNull Group group, @NonNull Pageable pageable, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.pageTags(group, pageable);
        }
        
        return tagRepo.pageTags(group, DbUtils.toSearchString(searchText), pageable);
    }
    
    /**
     * Device queries are scoped by the current user's account from userInfo as well as by the tag.
     */
    @Override
    public int countTaggedDevices(@NonNull Tag tag, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.countTaggedDevices(userInfo.getAccount(), tag);
        }
        
        return tagRepo.countTaggedDevices(userInfo.getAccount(), tag, DbUtils.toSearchString(searchText));
    }
    
    @Override
    public List<Device> pageTaggedDevices(@NonNull Tag tag, @NonNull Pageable pageable, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.pageTaggedDevices(userInfo.getAccount(), tag, pageable);
        }
        
        return tagRepo.pageTaggedDevices(userInfo.getAccount(), tag, DbUtils.toSearchString(searchText), pageable);
    }

    /**
     * Without search text this falls back to the plain group-scoped tag page; the search overload
     * takes only the text and the page, with no group argument.
     */
    @Override
    public List<Tag> pageTagsIncludeStripSensitiveData(@NonNull Group group, String searchText,
                                                       @NonNull Pageable pageable) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return tagRepo.pageTags(group, pageable);
        }

        return tagRepo.pageTagsIncludeStripSensitiveData(DbUtils.toSearchString(searchText), pageable);
    }

    /**
     * Mirrors pageTagsIncludeStripSensitiveData, so counts and pages agree for the same input.
     */
    @Override
    public long countTagsIncludeStripSensitiveData(@NonNull Group group, String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return tagRepo.countByGroup(group);
        }

        return tagRepo.countTagsIncludeStripSensitiveData(DbUtils.toSearchString(searchText));
    }

    @Override
    public int countNotTaggedDevices(@NonNull Tag tag, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.countNotTaggedDevices(userInfo.getAccount(), tag);
        }
        
        return tagRepo.countNotTaggedDevices(userInfo.getAccount(), tag, DbUtils.toSearchString(searchText));
    }
    
    @Override
    public List<Device> pageNotTaggedDevices(@NonNull Tag tag, @NonNull Pageable pageable, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.pageNotTaggedDevices(userInfo.getAccount(), tag, pageable);
        }
        
        return tagRepo.pageNotTaggedDevices(userInfo.getAccount(), tag, DbUtils.toSearchString(searchText), pageable);
    }

    /**
     * Account queries are scoped by the given group rather than by the current user.
     */
    @Override
    public int countTaggedAccounts(@NonNull Group group, @NonNull Tag tag, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.countTaggedAccounts(group, tag);
        }
        
        return tagRepo.countTaggedAccounts(group, tag, DbUtils.toSearchString(searchText));
    }
    
    @Override
    public List<SystemAccount> pageTaggedAccounts(@NonNull Group group, @NonNull Tag tag, @NonNull Pageable pageable, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.pageTaggedAccounts(group, tag, pageable);
        }
        
        return tagRepo.pageTaggedAccounts(group, tag, DbUtils.toSearchString(searchText), pageable);
    }
    
    @Override
    public int countNotTaggedAccounts(@NonNull Group group, @NonNull Tag tag, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.countNotTaggedAccounts(group, tag);
        }
        
        return tagRepo.countNotTaggedAccounts(group, tag, DbUtils.toSearchString(searchText));
    }
    
    @Override
    public List<SystemAccount> pageNotTaggedAccounts(@NonNull Group group, @NonNull Tag tag, @NonNull Pageable pageable, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.pageNotTaggedAccounts(group, tag, pageable);
        }
        
        return tagRepo.pageNotTaggedAccounts(group, tag, DbUtils.toSearchString(searchText), pageable);
    }
    
    @Override
    public int countDeviceTags(@NonNull Device device, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.countTags(device);
        }
        
        return tagRepo.countTags(device, DbUtils.toSearchString(searchText));
    }
    
    @Override
    public List<Tag> pageDeviceTags(@NonNull Device device, String searchText, @NonNull Pageable pageable) {
        if (searchText == null || searchText.isEmpty()) {
            return tagRepo.pageTags(device, pageable);
        }
        
        return tagRepo.pageTags(device, DbUtils.toSearchString(searchText), pageable);
    }

    @Override
    public int countDeviceAccounts(@NonNull Device device, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return systemAccountRepo.countAccounts(device);
        }
        
        return systemAccountRepo.countAccounts(device, DbUtils.toSearchString(searchText));
    }
    
    /**
     * Lists the accounts returned for the device, each with the reason it has access. The device
     * is reloaded together with its owner and tags so both are readable inside this read-only
     * transaction; a device that no longer exists yields an empty list.
     */
    @Override
    @Transactional(readOnly = true)
    public List<AccountToDeviceAccess> pageDeviceAccounts(@NonNull Device device, String searchText, @NonNull Pageable pageable) {
        
        Optional<Device> deviceOptional = deviceRepo.findDeviceAndFetchOwnerAndTags(device.getId());
        if(!deviceOptional.isPresent()){
            return Collections.emptyList();
        }
        device = deviceOptional.get();

        List<SystemAccount> accounts;
        if (searchText == null || searchText.isEmpty()) {
            accounts = systemAccountRepo.pageAccounts(device, pageable);
        } else {
            accounts = systemAccountRepo.pageAccounts(device, DbUtils.toSearchString(searchText), pageable);
        }

        // A final copy is needed because the lambda below can only capture effectively final
        // variables and the parameter was reassigned.
        final Device persistedDevice = device;

        List<AccountToDeviceAccess> result = accounts.stream()
            .map(acc -> {
                String accessSource;
                // The owner is reported as "Owner" even when tags also match; otherwise "Tag" when
                // any of the account's tags is on the device, and "Global" when none is. Example:
                // a non-owner account tagged A and B on a device tagged B gets "Tag".
                if (Objects.equals(persistedDevice.getOwner(), acc)) {
                    accessSource = "Owner";
                } else {     
                    accessSource = acc.getTags().stream()
                            .map(SystemAccountToTag::getTag)
                            .filter(accTag -> persistedDevice.getTags().contains(accTag))
                            .findFirst()
                            .map(tag -> "Tag")
                            .orElse("Global");
                }
                return AccountToDeviceAccess.builder()
                        .username(acc.getUsername())
                        .accessSource(accessSource)
                        .build();
            })
            .collect(Collectors.toList());

        // The collected list is copied into a new ArrayList before returning.
        return new ArrayList<>(result);
    }
    
    /**
     * Each account is reloaded by id before its links are deleted; an id that is no longer stored
     * skips the database part but still gets the in-memory removal and still appears in the
     * published event. Any exception becomes a ServiceException, rolling back deletions already
     * made for earlier accounts.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void unTagAccounts(@NonNull Collection<SystemAccount> accounts, @NonNull Tag tag) throws ServiceException {
        try {
            // Deletes only the links of the accounts passed to this tag. The loop also drops the
            // tag from the in-memory accounts given.
            for (SystemAccount acc : accounts) {
                SystemAccount persistedAcc = systemAccountRepo.findById(acc.getId());
                if (Objects.nonNull(persistedAcc)) {
                    // Links are matched by tag id, not object identity, so a tag instance held by
                    // the caller still finds the stored links.
                    List<SystemAccountToTag> links = persistedAcc.getTags().stream()
                            .filter(sat -> Objects.equals(sat.getTag().getId(), tag.getId()))
                            .collect(Collectors.toList());
                    persistedAcc.removeTag(tag);
                    systemAccountToTagRepo.delete(links);
                }
                acc.removeTag(tag);
            }
        } catch (Exception ex) {
            log.warn("Failed to un-tag accounts from the '{}' tag. Reason = {}", tag.getName(), ex.getMessage());
            throw new ServiceException("Cannot un-tag accounts. Try again, please.");
        }
        
        eventPublisher.publishEvent(
            AccountTagsChangedEvent.builder()
                    .affectedAccounts(accounts)
                    .build()
        );
    }
    
    /**
     * The tag and every account must still exist; a missing one ends the loop with a
     * ServiceException, and the rollback undoes links saved for earlier accounts. One link row is
     * saved per account and added to both sides of the relationship in memory. A
     * DataIntegrityViolationException is reported as the account already being tagged; other
     * failures get a generic retry message. The event lists the accounts as passed in.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void tagAccounts(@NonNull Collection<SystemAccount> accounts, @NonNull Tag tag) throws ServiceException {
        
        try {
            Tag persistedTag = tagRepo.findOne(tag.getId());
            if(Objects.isNull(persistedTag)){
                throw new ServiceException("Tag with name " + tag.getName() +" does not exists");
            }
            for (SystemAccount acc : accounts) {
                SystemAccount persistedAcc = systemAccountRepo.findById(acc.getId());
                if(Objects.isNull(persistedAcc)){
                    throw new ServiceException("Account with username " + acc.getUsername() +" does not exists");
                }
                // The link is built from the caller's account and tag objects, while the reloaded
                // account is the one updated in memory below.
                SystemAccountToTag sat = new SystemAccountToTag(acc, tag);
                systemAccountToTagRepo.save(sat);

                persistedAcc.addTag(sat);
                tag.add(sat);
            }
        } catch (DataIntegrityViolationException ex) {
            throw new ServiceException("Account is already tagged with " + tag.getName());
        } catch (Exception ex) {
            log.warn("Failed to tag accounts by '{}' tag. Reason = {}", tag.getName(), ex.getMessage());
            throw new ServiceException("Cannot tag accounts. Try again, please.");
        }
        
        eventPublisher.publishEvent(
            AccountTagsChangedEvent.builder()
                    .affectedAccounts(accounts)
                    .build()
        );
    }
    
    @Override
    public Tag refreshTag(@NonNull Tag tag) {
        return tagRepo.findOne(tag.getId());
    }

    /**
     * Sets the new policy on the caller's tag objects, so they change too, and saves them all in
     * one batch call.
     */
    @Override
    @Transactional
    public void updateStripingPolicy(@NonNull List<Tag> tags, @NonNull BackupStrippingPolicy newPolicy) {
        tags.forEach(tag -> tag.setStripSensitiveDataPolicy(newPolicy));
        tagRepo.save(tags);
    }

    /**
     * The grid's sort properties "accountName" and "tagName" are rewritten to the paths
     * "account.username" and "tag.name", keeping page number, size and direction. The rewritten
     * request carries only that one order, and accountName wins when both are present; any other
     * sort passes through unchanged. Example: page 2, size 20, accountName descending becomes
     * PageRequest(2, 20, DESC, "account.username"). Unlike the other searches here, the text
     * reaches the repository without DbUtils.toSearchString.
     */
    @Override
    @Transactional(readOnly = true)
    public List<SystemAccountToTagDto> pageSystemAccountToTag(String searchText, @NonNull Pageable pageable) {
        Pageable newPageRequest = pageable;
        Sort.Order accNameOrder = pageable.getSort().getOrderFor("accountName");
        Sort.Order tagNameOrder = pageable.getSort().getOrderFor("tagName");

        if (Objects.nonNull(accNameOrder)) {
            newPageRequest = new PageRequest(pageable.getPageNumber(), pageable.getPageSize(),
                    accNameOrder.getDirection(), "account.username");
        } else if (Objects.nonNull(tagNameOrder)) {
            newPageRequest = new PageRequest(pageable.getPageNumber(), pageable.getPageSize(),
                    tagNameOrder.getDirection(), "tag.name");
        }

        Page<SystemAccountToTag> accountToTags;

        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            accountToTags = systemAccountToTagRepo.findAll(newPageRequest);
        } else {
            accountToTags = systemAccountToTagRepo.findAll(searchText, newPageRequest);
        }

        // Each DTO carries the link entity itself, which unTagAccs later deletes directly.
        return new ArrayList<>(accountToTags.map(accToTag -> SystemAccountToTagDto.builder()
                .accountName(accToTag.getAccount().getUsername())
                .tagName(accToTag.getTag().getName())
                .systemAccountToTag(accToTag)
                .build())
                .getContent());
    }

    @Override
    @Transactional(readOnly = true)
    public int countSystemAccountToTag(String searchText) {
        if (Objects.isNull(searchText) || searchText.isEmpty()) {
            return systemAccountToTagRepo.count();
        } else {
            return systemAccountToTagRepo.count(searchText);
        }
    }

    /**
     * Deletes the link rows carried by the DTOs in one batch without reloading them, then
     * publishes one event listing each link's account. An account present in several links is
     * listed once per link, and an empty list still publishes an event with no accounts.
     */
    @Override
    @Transactional
    public void unTagAccs(@NonNull List<SystemAccountToTagDto> accountToTagDtos) {
        log.info("User {} un-tagging {}", userInfo.getAccount().getUsername(), accountToTagDtos);

        List<SystemAccountToTag> accToTags = accountToTagDtos
                .stream()
                .map(SystemAccountToTagDto::getSystemAccountToTag)
                .collect(Collectors.toList());

        systemAccountToTagRepo.delete(accToTags);
        
        eventPublisher.publishEvent(
                AccountTagsChangedEvent.builder()
                        .affectedAccounts(accToTags.stream()
                                .map(SystemAccountToTag::getAccount)
                                .collect(Collectors.toList()))
                        .build()
        );
    }

    /**
     * Resolves the account by username and the tag by name, failing with a specific message if
     * either is gone, then delegates to tagAccounts with a one-element list. A ServiceException
     * from tagAccounts is logged and rethrown unchanged, so the caller still receives its message
     * and the transaction rolls back.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void tagAcc(@NonNull String username, @NonNull String tagName) throws ServiceException {
        log.info("User {} tagging account {} with tag {}",
                userInfo.getAccount().getUsername(),
                username,
                tagName
        );

        SystemAccount acc = systemAccountRepo.findByUsername(username);
        if (Objects.isNull(acc)) {
            throw new ServiceException("Selected account no longer exists");
        }

        Tag tag = tagRepo.findByName(tagName);
        if (Objects.isNull(tag)) {
            throw new ServiceException("Selected tag no longer exists");
        }

        try {
            tagAccounts(Collections.singletonList(acc), tag);
        } catch (ServiceException e) {
            log.info("Failed to tag account. {}", e.getMessage());
            throw e;
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<Tag> findAllTags(){
        // Wraps the name-ordered result in a new mutable list.
        return Lists.newArrayList(tagRepo.findAllByOrderByNameAsc());
    }

    @Override
    @Transactional(readOnly = true)
    public List<Tag> findAllTags(String username){
        return new ArrayList<>(tagRepo.findAllNotBoundTagsForUsername(username));
    }

    @Override
    public long count(){
        return tagRepo.count();
    }

    @Override
    public Collection<Tag> getTags() {
        return Lists.newArrayList(tagRepo.findAllByOrderByNameAsc());
    }

    /**
     * Looks the tag up by name, tags the one device through tagDevices, then adds the tag to the
     * caller's device object as well. This is needed because tagDevices adds reloaded copies to
     * the tag rather than updating the passed object.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void tagDevice(@NonNull Device device, @NonNull String tagName) throws ServiceException {
        log.info("User {} tagging device {} with tag {}",
                userInfo.getAccount().getUsername(),
                device,
                tagName
        );

        Tag tag = tagRepo.findByName(tagName);
        if (Objects.isNull(tag)) {
            throw new ServiceException("Tag with name " + tagName +" does not exists");
        }

        tagDevices(Collections.singletonList(device), tag);

        device.getTags().add(tag);
    }
    
    /**
     * Devices are reloaded by id, so the connector group check and the tag's device set work on
     * stored entities. If the tag owns a connector config group, the devices with the default or
     * one connector group are found before tagging and queued for discovery after commit. The tag
     * is reloaded, its device set is created when null, and the devices are added; only the tag's
     * side of the link is changed here.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void tagDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) throws ServiceException {

        devices = deviceRepo.findAll(devices.stream().map(AbstractEntity::getId).collect(Collectors.toList()));

        //Check connector config group and handle for discovery
        Collection<Device> discoveryRequired = null;
        ConnectorConfigGroup connectorConfigGroup = connectorConfigGroupRepo.findByTag(tag);
        if (Objects.nonNull(connectorConfigGroup)) {
            discoveryRequired = deviceRepo.findAllDevicesWithDefaultOrOneConnectorGroup(devices);
        }

        try {
            tag = tagRepo.findOne(tag.getId());
            Set<Device> taggedDevices = tag.getDevices();
            // A tag never given devices may have a null set; a new set is attached so addAll has
            // somewhere to go.
            if (taggedDevices == null) {
                taggedDevices = new HashSet<>();
                tag.setDevices(taggedDevices);
            }
            
            taggedDevices.addAll(devices);
        } catch (Exception ex) {
            log.warn("Failed to tag devices by '{}' tag. Reason = {}", tag.getName(), ex.getMessage());
            throw new ServiceException("Cannot tag devices. Try again, please.");
        }

        // Discovery is queued before the event is published here, the reverse of removeTag's
        // order.
        if (Objects.nonNull(discoveryRequired)) {
            discoverIfRequired(discoveryRequired);
        }

        eventPublisher.publishEvent(
            DeviceTagsChangedEvent.builder()
                    .build()
        );
    }
    
    /**
     * Removes the given tags from one freshly loaded device, updating both sides of each link and
     * saving both. Discovery is decided by counting the connector config groups tied to the
     * device's tags before and after: a drop from 1 to 0 or from 2 to 1 queues the device.
     * Example: tags X and Y each owning a group give 2; removing X leaves 1, so discovery is
     * queued, while 3 to 2 queues nothing.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void unTagDevice(@NonNull Device device, @NonNull Collection<Tag> tags) throws ServiceException {
        Device freshDevice = deviceRepo.findById(device.getId());
        if (Objects.isNull(freshDevice)) {
            throw new ServiceException("Device does not exists");
        }

        // Taken before the loop, since the loop changes freshDevice's tag set.
        long customConnectorGroupCountBeforeUnTagging = connectorConfigGroupRepo.countAllByTagIsIn(freshDevice.getTags());
        try {
            for (Tag tag : tags) {
                Tag freshTag = tagRepo.findOne(tag.getId());
                // A tag no longer stored is skipped, but the device is still saved on that pass.
                if (freshTag != null) {
                    freshTag.getDevices().remove(freshDevice);
                    freshDevice.getTags().remove(freshTag);
                    tagRepo.save(freshTag);
                }

                deviceRepo.save(freshDevice);
            }
        } catch (Exception ex) {
            log.warn("Failed to un-tag device from '{}' tags. Reason = {}", Arrays.toString(tags.toArray()),
                    ex.getMessage());
            throw new ServiceException("Cannot un-tag the device. Try again, please.");
        }

        //Handle for discovery
        long customConnectorGroupCountAfterUnTagging = 0;
        // With no tags left the count stays 0 without a query, which is what makes the 1-to-0 case
        // match.
        if (!freshDevice.getTags().isEmpty()) {
            customConnectorGroupCountAfterUnTagging = connectorConfigGroupRepo.countAllByTagIsIn(freshDevice.getTags());
        }
        if ((customConnectorGroupCountBeforeUnTagging == 1 && customConnectorGroupCountAfterUnTagging == 0) ||
                (customConnectorGroupCountBeforeUnTagging == 2 && customConnectorGroupCountAfterUnTagging == 1)) {
            discoverIfRequired(Collections.singleton(freshDevice));
        }

        eventPublisher.publishEvent(
                DeviceTagsChangedEvent.builder()
                        .build()
        );
    }

    /**
     * Bulk variant for one tag. Each reloaded device's connector config groups are recorded first,
     * the tag is removed from both the tag's device set and each device's tag set, then the groups
     * are fetched again and compared. No save call is made here; the changes are made on the
     * loaded objects.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void unTagDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) throws ServiceException {

        devices = deviceRepo.findAll(devices.stream().map(AbstractEntity::getId).collect(Collectors.toList()));

        //Map of device and all their respective connector config group before un-tag
        Map<Device, Iterable<ConnectorConfigGroup>> deviceConnectorGroupMapping = new HashMap<>();
        for (Device device : devices) {
            Iterable<ConnectorConfigGroup> deviceConnectorGroups =
                    connectorConfigGroupRepo.findConnectorGroupByTags(device.getTags());
            deviceConnectorGroupMapping.put(device, deviceConnectorGroups);
        }

        try {
            tag = tagRepo.findOne(tag.getId());

            // Both sides of the link are changed so the device's tag set is already updated when
            // the groups are re-read below.
            tag.getDevices().removeAll(devices);

            for (Device d : devices) {
                d.getTags().remove(tag);
            }
            
        } catch (Exception ex) {
            log.warn("Failed to un-tag devices from the '{}' tag. Reason = {}", tag.getName(), ex.getMessage());
            throw new ServiceException("Cannot un-tag devices. Try again, please.");
        }

        //Handle un-tagging the devices from connector group and trigger discovery
        Set<Device> discoveryCandidates = Sets.newLinkedHashSet();
        // Candidates go into a linked set, which keeps processing order and holds each device at
        // most once.
        for (Device device : devices) {
            Iterable<ConnectorConfigGroup> beforeTagging = deviceConnectorGroupMapping.get(device);
            // Both lists are sorted by id so the comparison does not depend on the order the
            // repository returns groups.
            List<ConnectorConfigGroup> sortedCcgsBeforeTagging = StreamSupport.stream(beforeTagging.spliterator(), false)
                    .sorted(Comparator.comparingLong(AbstractEntity::getId))
                    .collect(Collectors.toList());

            Iterable<ConnectorConfigGroup> afterTagging;
            // An untagged device gets an empty list instead of a query.
            if (device.isTagged()) {
                afterTagging = connectorConfigGroupRepo.findConnectorGroupByTags(device.getTags());
            } else {
                afterTagging = Collections.emptyList();
            }

            List<ConnectorConfigGroup> sortedCcgsAfterTagging = StreamSupport.stream(afterTagging.spliterator(), false)
                    .sorted(Comparator.comparingLong(AbstractEntity::getId))
                    .collect(Collectors.toList());

            // Only a changed set of groups counts, and then only a drop from 1 to 0 or from 2 to 1
            // makes the device a candidate. Example: groups {5, 7} before and {7} after queue the
            // device; {5} before and {5} after do not.
            boolean equalConnectorGroups = Iterables.elementsEqual(sortedCcgsBeforeTagging, sortedCcgsAfterTagging);
            if (!equalConnectorGroups) {
                int customConnectorGroupCountBeforeUnTagging = Iterables.size(sortedCcgsBeforeTagging);
                long customConnectorGroupCountAfterUnTagging = Iterables.size(sortedCcgsAfterTagging);

                if ((customConnectorGroupCountBeforeUnTagging == 1 && customConnectorGroupCountAfterUnTagging == 0) ||
                        (customConnectorGroupCountBeforeUnTagging == 2 && customConnectorGroupCountAfterUnTagging == 1)) {
                    discoveryCandidates.add(device);
                }
            }
        }

        if (!discoveryCandidates.isEmpty()) {
            discoverIfRequired(discoveryCandidates);
        }

        eventPublisher.publishEvent(
                DeviceTagsChangedEvent.builder()
                        .build()
        );
    }

    private void discoverIfRequired(Collection<Device> devices) {
        SystemSettings settings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();

        if (!devices.isEmpty()) {
            deviceConnectionRepo.deleteAllByDeviceIsIn(devices);
            if (settings.isDiscoverUnDiscoveredWhenConnectorChange()
                    || settings.isReDiscoverAffectedWhenConnectorChange()) {

                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCommit() {
                        ListenableFuture<DiscoveryBatchRequestSummary> future =
                                discoveryBackupService.discoveryAsync(devices, null);

                        future.addCallback(
                                result -> eventPublisher.publishEvent(DiscoveryStartedEvent.builder()
                                        .summary(result)
                                        .build()
                                ),
                                ex -> log.debug("Failed to request discovery", ex)
                        );
                    }
                });
            }
        }
    }
}
