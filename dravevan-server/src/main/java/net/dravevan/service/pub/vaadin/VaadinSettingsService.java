/*
 * Declares the settings operations that the Vaadin front end calls through the PublicService type.
 * These cover license key handling, system settings, debug and device output logging with their
 * files, connector config groups, tags, and retention for backups and history jobs. Only
 * signatures live here, so the transaction boundaries and exceptions declared below are what an
 * implementing bean is held to. Several calls come in groups, such as an enable and a disable call
 * with a matching is-enabled query, or a count and a paged list taking the same filter string.
 */
package net.dravevan.service.pub.vaadin;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Group;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.SystemSettings;
import net.dravevan.schema.Tag;
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupDeleteException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorGroupCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.delete.ConnectorGroupDeleteDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface VaadinSettingsService extends PublicService {

    void changeLicenseKey(@NonNull String licenseKey, @NonNull Group group) throws ServiceException;

    ConnectorConfigGroup getDefaultConnectorConfigGroup();

    /**
     * Runs in a transaction under Spring's default rules and names no rollbackFor, so a thrown
     * ServiceException rolls the work back only if it is an unchecked exception.
     */
    @Transactional
    String confirmPropertyLicenseKey(@NonNull String group) throws ServiceException;

    String discardPropertyLicenseKey() throws ServiceException;

    String getLicenseKey();

    Group getFreshGroup(Group group);

    SystemSettings getSystemSettings(@NonNull Group group);

    SystemSettings getSystemSettings();

    @Transactional
    void saveSystemSettings(@NonNull SystemSettings settings);

    void enableDebugMode();

    void disableDebugLevel();

    boolean isDebugModeEnabled();

    void enableDeviceOutputLogging() throws ServiceException;

    void disableDeviceOutputLogging();

    boolean isDeviceOutputLoggingEnabled();

    /**
     * Returns the whole log as one byte array, so the file content is held in memory at once, and
     * read failures reach the caller as IOException.
     */
    byte[] getLogFile() throws IOException;

    byte[] getDeviceOutputFile() throws IOException;

    /**
     * Callers get both a boolean result and a possible ServiceException, so they must handle each
     * outcome.
     */
    boolean deleteDeviceOutputFile() throws ServiceException;

    @Transactional
    void updateStripSensitiveData(boolean stripSensitiveData);

    Collection<Tag> getAllTags();

    void createConnectorGroupConfigGroup(ConnectorGroupCreateDto connectorGroupDto) throws ConnectorGroupCreateException;

    void deleteConnectorGroupConfig(Collection<ConnectorGroupDeleteDto> connectorGroupSettings) throws ConnectorGroupDeleteException;

    /**
     * rollbackFor names the same exception the method declares, so a thrown
     * ConnectorGroupUpdateException undoes everything written in the call, checked or not.
     */
    @Transactional(rollbackFor = net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException.class)
    void updateConnectorGroupConfig(ConnectorGroupUpdateDto updateItem) throws net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;

    /**
     * Takes the same filter string as pageConnectorConfigGroup below, which adds a Pageable to
     * pick the slice.
     */
    int getConnectorConfigGroupSize(String filter);

    List<ConnectorGroupInfoDto> pageConnectorConfigGroup(String filter, Pageable pageable);

    BackupsRetention updateBackupRetention(@NonNull BackupsRetention backupsRetention);

    HistoryJobsRetention updateHistoryJobRetention(@NonNull HistoryJobsRetention updated);

    HistoryJobsRetention getHistoryJobsRetention();

    BackupsRetention getBackupsRetention();

    /**
     * Returns a boxed Integer rather than int, so a caller unboxing the result should allow for
     * null.
     */
    Integer runHistoryJobRemoval() throws ServiceException;

    Integer runBackupRemoval() throws ServiceException;
}
