/*
 * Exposes tag operations to the Vaadin UI by forwarding every call unchanged to the private tag
 * service and returning its result as-is. Methods that change tags, taggings or policies first
 * write an info log line naming the signed-in user, then delegate. Read-only count and page
 * methods are not logged. Count and page methods come in pairs taking the same filter, so a grid
 * can size itself from the count and fetch rows by page.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.dto.AccountToDeviceAccess;
import net.dravevan.dto.SystemAccountToTagDto;
import net.dravevan.schema.BackupStrippingPolicy;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.SystemAccount;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateTagService;
import net.dravevan.service.pub.vaadin.VaadinTagService;
import net.dravevan.ui.DravevanUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

/**
 * Lombok supplies the static logger and a builder whose constructor sets both fields.
 */
@Slf4j
@Builder
public class VaadinTagServiceImpl implements VaadinTagService {

    /**
     * The signed-in UI user, set either by Spring field injection or through the builder. Every
     * logging method calls getUsername() on it before delegating, so it must be set before any
     * mutating call.
     */
    @Autowired DravevanUser userInfo;
    @NonNull private final PrivateTagService privateTagService;

    @Override
    public boolean hasAccountAccessToDevices(@NonNull SystemAccount account, @NonNull Collection<Device> devices) {
        return privateTagService.hasAccountAccessToDevices(account, devices);
    }

    @Override
    public boolean isAccountTagged(@NonNull SystemAccount account) {
        return privateTagService.isAccountTagged(account);
    }

    @Override
    public boolean isDeviceTagged(@NonNull Device device) {
        return privateTagService.isDeviceTagged(device);
    }

    /**
     * The log line is written before delegation, so the attempt is recorded even when the private
     * service throws ServiceException. The whole tag is logged through its toString.
     */
    @Override
    public void createTag(@NonNull Tag tag, @NonNull Group group) throws ServiceException {
        log.info("User '{}' creating new '{}'", userInfo.getUsername(), tag);
        privateTagService.createTag(tag, group);
    }

    @Override
    public void removeTag(@NonNull Tag tag) throws ServiceException {
        log.info("User '{}' deleting '{}'", userInfo.getUsername(), tag);
        privateTagService.removeTag(tag);
    }

    @Override
    public long countTags(@NonNull Group group, String searchText) {
        return privateTagService.countTags(group, searchText);
    }

    @Override
    public List<Tag> pageTags(@NonNull Group group, @NonNull Pageable pageable, String searchText) {
        return privateTagService.pageTags(group, pageable, searchText);
    }

    @Override
    public int countTaggedDevices(@NonNull Tag tag, String searchText) {
        return privateTagService.countTaggedDevices(tag, searchText);
    }

    @Override
    public List<Device> pageTaggedDevices(@NonNull Tag tag, @NonNull Pageable pageable, String searchText) {
        return privateTagService.pageTaggedDevices(tag, pageable, searchText);
    }

    /**
     * Unlike pageTags, searchText comes before pageable here, and the same order is kept when
     * forwarding.
     */
    @Override
    public List<Tag> pageTagsIncludeStripSensitiveData(@NonNull Group group, String searchText, @NonNull Pageable pageable) {
        return privateTagService.pageTagsIncludeStripSensitiveData(group, searchText, pageable);
    }

    @Override
    public long countTagsIncludeStripSensitiveData(@NonNull Group group, String searchText) {
        return privateTagService.countTagsIncludeStripSensitiveData(group, searchText);
    }

    /**
     * Complement of countTaggedDevices for the same tag, used to offer devices that can still be
     * tagged.
     */
    @Override
    public int countNotTaggedDevices(@NonNull Tag tag, String searchText) {
        return privateTagService.countNotTaggedDevices(tag, searchText);
    }

    @Override
    public List<Device> pageNotTaggedDevices(@NonNull Tag tag, @NonNull Pageable pageable, String searchText) {
        return privateTagService.pageNotTaggedDevices(tag, pageable, searchText);
    }

    /**
     * Account queries are also scoped by group, while the device queries take only the tag.
     */
    @Override
    public int countTaggedAccounts(@NonNull Group group, @NonNull Tag tag, String searchText) {
        return privateTagService.countTaggedAccounts(group, tag, searchText);
    }

    @Override
    public List<SystemAccount> pageTaggedAccounts(@NonNull Group group, @NonNull Tag tag, @NonNull Pageable pageable, String searchText) {
        return privateTagService.pageTaggedAccounts(group, tag, pageable, searchText);
    }

    @Override
    public int countNotTaggedAccounts(@NonNull Group group, @NonNull Tag tag, String searchText) {
        return privateTagService.countNotTaggedAccounts(group, tag, searchText);
    }

    @Override
    public List<SystemAccount> pageNotTaggedAccounts(@NonNull Group group, @NonNull Tag tag, @NonNull Pageable pageable, String searchText) {
        return privateTagService.pageNotTaggedAccounts(group, tag, pageable, searchText);
    }

    // devices

    @Override
    public int countDeviceTags(@NonNull Device device, String searchText) {
        return privateTagService.countDeviceTags(device, searchText);
    }

    @Override
    public List<Tag> pageDeviceTags(@NonNull Device device, String searchText, @NonNull Pageable pageable) {
        return privateTagService.pageDeviceTags(device, searchText, pageable);
    }

    @Override
    public int countDeviceAccounts(@NonNull Device device, String searchText) {
        return privateTagService.countDeviceAccounts(device, searchText);
    }

    @Override
    public List<AccountToDeviceAccess> pageDeviceAccounts(@NonNull Device device, String searchText, @NonNull Pageable pageable) {
        return privateTagService.pageDeviceAccounts(device, searchText, pageable);
    }

    // tag operations

    @Override
    public void unTagDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) throws ServiceException {
        // Logs the tag's name rather than the whole tag, plus the count and list; for tag "lab"
        // and two devices the line reads "un-tagging with 'lab' '2' device(s)" followed by the
        // list.
        log.info("User '{}' un-tagging with '{}' '{}' device(s) : '{}'", userInfo.getUsername(), tag.getName(), devices.size(), devices);
        privateTagService.unTagDevices(devices, tag);
    }

    @Override
    public void unTagDevice(@NonNull Device device, @NonNull Collection<Tag> tags) throws ServiceException {
        // Reverse direction of unTagDevices: one device loses several tags, so the device itself
        // and the tag count are logged.
        log.info("User '{}' un-tagging '{}' with '{}' tag(s) : '{}'", userInfo.getUsername(), device, tags.size(), tags);
        privateTagService.unTagDevice(device, tags);
    }

    @Override
    public void unTagAccounts(@NonNull Collection<SystemAccount> accounts, @NonNull Tag tag) throws ServiceException {
        log.info("User '{}' un-tagging with '{}' '{}' account(s) : '{}'", userInfo.getUsername(), tag.getName(), accounts.size(), accounts);
        privateTagService.unTagAccounts(accounts, tag);
    }

    @Override
    public void tagDevices(@NonNull Collection<Device> devices, @NonNull Tag tag) throws ServiceException {
        log.info("User '{}' tagging with '{}' '{}' device(s) : '{}'", userInfo.getUsername(), tag.getName(), devices.size(), devices);
        privateTagService.tagDevices(devices, tag);
    }

    @Override
    public void tagAccounts(@NonNull Collection<SystemAccount> accounts, @NonNull Tag tag) throws ServiceException {
        log.info("User '{}' tagging with '{}' '{}' account(s) : '{}'", userInfo.getUsername(), tag.getName(), accounts.size(), accounts);
        privateTagService.tagAccounts(accounts, tag);
    }

    /**
     * Returns whatever tag instance the private service produces, which callers use in place of
     * the one passed in.
     */
    @Override
    public Tag refreshTag(@NonNull Tag tag) {
        return privateTagService.refreshTag(tag);
    }

    @Override
    public void updateStripingPolicy(@NonNull List<Tag> tags, BackupStrippingPolicy newPolicy) {
        // newPolicy has no null check, so a null policy is both logged and forwarded.
        log.info("User '{}' setting backup stripping policy '{}' for '{}' tag(s) : '{}'", userInfo.getUsername(), newPolicy, tags.size(), tags);
        privateTagService.updateStripingPolicy(tags, newPolicy);
    }

    @Override
    public List<SystemAccountToTagDto> pageSystemAccountToTag(String searchText, @NonNull Pageable pageable) {
        return privateTagService.pageSystemAccountToTag(searchText, pageable);
    }

    @Override
    public int countSystemAccountToTag(String searchText) {
        return privateTagService.countSystemAccountToTag(searchText);
    }

    @Override
    public void unTagAccs(List<SystemAccountToTagDto> accountToTagDtos) {
        // No @NonNull here, so a null list fails with NullPointerException at size() inside the
        // log call, before reaching the private service.
        log.info("User '{}' un-tagging '{}' account(s) : '{}'", userInfo.getUsername(), accountToTagDtos.size(), accountToTagDtos);
        privateTagService.unTagAccs(accountToTagDtos);
    }

    @Override
    public void tagAcc(@NonNull String username, @NonNull String tagName) throws ServiceException {
        // Accounts and tags are identified by name strings here instead of entity objects; both
        // names are checked for null.
        log.info("User '{}' tagging '{}' account with tag '{}'", userInfo.getUsername(), username, tagName);
        privateTagService.tagAcc(username, tagName);
    }

    @Override
    public List<Tag> findAllTags() {
        return privateTagService.findAllTags();
    }

    @Override
    public long count() {
        return privateTagService.count();
    }

    @Override
    public Collection<Tag> getTags() {
        return privateTagService.getTags();
    }

    @Override
    public void tagDevice(@NonNull Device device, @NonNull String tagName) throws ServiceException {
        // Takes a device object but a tag name string, and logs both.
        log.info("User '{}' tagging '{}' with tag '{}'", userInfo.getUsername(), device, tagName);
        privateTagService.tagDevice(device, tagName);
    }

    @Override
    public List<Tag> findAllTags(String username) {
        // Overload of the no-argument findAllTags that passes a username to the private service.
        return privateTagService.findAllTags(username);
    }

}
