/*
 * Exposes settings, license, debug and device-output logging, retention and connector config group
 * operations to the Vaadin UI by forwarding each call to the PrivateSettingsService and returning
 * its result or exception unchanged. Calls that change settings, and the log-file downloads, log
 * the current username at info level before delegating. Two lookups log at debug and trace
 * instead. Every method that logs dereferences userInfo, so userInfo must be set before any of
 * them is called. The class holds no state besides its two references.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Group;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.SystemSettings;
import net.dravevan.schema.Tag;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupDeleteException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorGroupCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.delete.ConnectorGroupDeleteDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.ui.DravevanUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

@Slf4j
@Builder
public class VaadinSettingsServiceImpl implements VaadinSettingsService {

    @NonNull
    private final PrivateSettingsService privateSettingsService;

    /**
     * Current UI user, used here only to put the username into log lines. A null value makes every
     * logging method throw NullPointerException.
     */
    @Autowired
    DravevanUser userInfo;

    @Override
    public void changeLicenseKey(@NonNull String newLicenseKey, @NonNull Group group) throws ServiceException {
        // Only the username is logged and the new key is not part of the message, unlike
        // saveSystemSettings, which logs the whole object.
        log.info("User '{}' changing license key", userInfo.getUsername());
        privateSettingsService.changeLicenseKey(newLicenseKey, group);
    }


    @Override
    public ConnectorConfigGroup getDefaultConnectorConfigGroup() {
        // Logged at debug, so this line appears only when debug logging is on for this class.
        log.debug("User '{}' getting default connector settings", userInfo.getUsername());
        return privateSettingsService.getDefaultConnectorConfigGroup();
    }

    /**
     * Confirm and discard both act on a key from the property file. Each returns the delegate's
     * String as is and may throw ServiceException.
     */
    @Override
    public String confirmPropertyLicenseKey(@NonNull String propertyLicenseKey) throws ServiceException {
        log.info("User '{}' confirming new license key in property file", userInfo.getUsername());
        return privateSettingsService.confirmPropertyLicenseKey(propertyLicenseKey);
    }

    @Override
    public String discardPropertyLicenseKey() throws ServiceException {
        log.info("User '{}' discarding new license key in property file", userInfo.getUsername());
        return privateSettingsService.discardPropertyLicenseKey();
    }

    @Override
    public String getLicenseKey() {
        return privateSettingsService.getLicenseKey();
    }

    @Override
    public Group getFreshGroup(@NonNull Group group) {
        return privateSettingsService.getFreshGroup(group);
    }


    @Override
    public SystemSettings getSystemSettings(@NonNull Group group) {
        return privateSettingsService.getSystemSettings(group);
    }

    @Override
    public SystemSettings getSystemSettings() {
        return privateSettingsService.getSystemSettings();
    }

    @Override
    public void saveSystemSettings(@NonNull SystemSettings systemSettings) {
        // The full SystemSettings object enters the info log through its toString.
        log.info("User '{}' saving '{}'", userInfo.getUsername(), systemSettings);
        privateSettingsService.saveSystemSettings(systemSettings);
    }

    @Override
    public void enableDebugMode() {
        log.info("User '{}' enabling debug mode", userInfo.getUsername());
        privateSettingsService.enableDebugMode();
    }

    /**
     * Undoes enableDebugMode. isDebugModeEnabled reports the state that both calls change.
     */
    @Override
    public void disableDebugLevel() {
        log.info("User '{}' disabling debug mode", userInfo.getUsername());
        privateSettingsService.disableDebugLevel();
    }

    @Override
    public boolean isDebugModeEnabled() {
        return privateSettingsService.isDebugModeEnabled();
    }

    @Override
    public void enableDeviceOutputLogging() throws ServiceException {
        // Only the enable path declares ServiceException. Disabling has no checked exception at
        // this level.
        log.info("User '{}' enabling device output logging", userInfo.getUsername());
        privateSettingsService.enableDeviceOutputLogging();
    }


    @Override
    public void disableDeviceOutputLogging() {
        log.info("User '{}' disabling device output logging", userInfo.getUsername());
        privateSettingsService.disableDeviceOutputLogging();
    }

    @Override
    public boolean isDeviceOutputLoggingEnabled() {
        return privateSettingsService.isDeviceOutputLoggingEnabled();
    }

    /**
     * The content arrives as a single byte array, so it is held in memory at once. IOException
     * from the delegate reaches the caller.
     */
    @Override
    public byte[] getLogFile() throws IOException {
        log.info("User '{}' getting log file", userInfo.getUsername());
        return privateSettingsService.getLogFile();
    }

    @Override
    public byte[] getDeviceOutputFile() throws IOException {
        log.info("User '{}' getting device output file", userInfo.getUsername());
        return privateSettingsService.getDeviceOutputFile();
    }

    @Override
    public boolean deleteDeviceOutputFile() throws ServiceException {
        // The boolean comes from the delegate and is returned without inspection.
        log.info("User '{}' deleting device output file", userInfo.getUsername());
        return privateSettingsService.deleteDeviceOutputFile();
    }

    @Override
    public void updateStripSensitiveData(boolean stripSensitiveData) {
        log.info("User '{}' setting global strip sensitive data from backups to '{}'", userInfo.getUsername(), stripSensitiveData);
        privateSettingsService.updateStripSensitiveData(stripSensitiveData);
    }

    @Override
    public Collection<Tag> getAllTags() {
        // Logged at trace, so it stays silent unless trace logging is enabled.
        log.trace("User '{}' getting all tags", userInfo.getUsername());
        return privateSettingsService.getAllTags();
    }

    /**
     * Each connector group mutation declares its own exception type, which the delegate throws and
     * this class passes on. The DTO is logged through its toString.
     */
    @Override
    public void createConnectorGroupConfigGroup(ConnectorGroupCreateDto dto) throws ConnectorGroupCreateException {
        log.info("User '{}' creating new connector config group. '{}'", userInfo.getUsername(), dto);
        privateSettingsService.createConnectorGroupConfigGroup(dto);

    }

    @Override
    public void deleteConnectorGroupConfig(Collection<ConnectorGroupDeleteDto> dto) throws ConnectorGroupDeleteException {
        // Takes a collection, so one call can delete several groups. Neither null nor an empty
        // collection is checked here.
        log.info("User '{}' deleting connector config groups. '{}'", userInfo.getUsername(), dto);
        privateSettingsService.deleteConnectorGroupConfig(dto);
    }

    @Override
    public void updateConnectorGroupConfig(ConnectorGroupUpdateDto dto) throws ConnectorGroupUpdateException {
        log.info("User '{}' updating connector config group '{}'", userInfo.getUsername(), dto);
        privateSettingsService.updateConnectorGroupConfig(dto);
    }

    /**
     * Use the same searchText here and in pageConnectorConfigGroup so that the size matches the
     * listed groups. Neither method checks its arguments for null.
     */
    @Override
    public int getConnectorConfigGroupSize(String searchText) {
        return privateSettingsService.getConnectorConfigGroupSize(searchText);
    }

    @Override
    public List<ConnectorGroupInfoDto> pageConnectorConfigGroup(String searchText, Pageable pageable) {
        return privateSettingsService.pageConnectorConfigGroup(searchText, pageable);
    }

    @Override
    public BackupsRetention updateBackupRetention(@NonNull BackupsRetention retention) {
        log.info("User '{}' updating backups retention", userInfo.getUsername());
        return privateSettingsService.updateBackupsRetention(retention);
    }

    @Override
    public HistoryJobsRetention updateHistoryJobRetention(@NonNull HistoryJobsRetention retention) {
        log.info("User '{}' updating history jobs retention", userInfo.getUsername());
        return privateSettingsService.updateHistoryJobsRetention(retention);
    }

    @Override
    public BackupsRetention getBackupsRetention() {
        return privateSettingsService.getBackupsRetention();
    }

    @Override
    public HistoryJobsRetention getHistoryJobsRetention() {
        return privateSettingsService.getHistoryJobsRetention();
    }

    /**
     * Both removal runs return the delegate's boxed Integer unchanged, so a caller that unboxes it
     * must allow for null.
     */
    @Override
    public Integer runHistoryJobRemoval() throws ServiceException {
        log.info("User '{}' running history job removal", userInfo.getUsername());
        return privateSettingsService.runHistoryJobRemoval();
    }

    @Override
    public Integer runBackupRemoval() throws ServiceException {
        log.info("User '{}' running backup removal", userInfo.getUsername());
        return privateSettingsService.runBackupRemoval();
    }
}
