package net.dravevan.service.priv;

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
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupDeleteException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorGroupCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.delete.ConnectorGroupDeleteDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service that should handle operations for {@link SystemSettings}.
 * 
 * <p>Must not contain any specific implementation details</p>
 * 
 */
public interface PrivateSettingsService extends PrivateService {

    /**
     * Method that changes all license list based on requested license key
     * 
     * @param licenseKey
     *         target by the method
     * @param group
     *         group that will be affected by license change
     * @throws ServiceException
     *         if something goes wrong while saving license changes
     */
    void changeLicenseKey(@NonNull String licenseKey, @NonNull Group group) throws ServiceException;

    /**
     * Method that confirms license change validity.
     * 
     * @param licenseKey
     *         target by the method
     * @return null in case of success or confirmed license {@link String}
     * @throws ServiceException
     *         if something goes wrong during license confirmation validation logic
     */
    String confirmPropertyLicenseKey(@NonNull String licenseKey) throws ServiceException;

    /**
     * Method that disregards validated license and restores to saved one
     * 
     * @return restored {@link String} license
     * @throws ServiceException
     *         if something goes wrong while retrieving license{@link String}
     */
    String discardPropertyLicenseKey() throws ServiceException;

    /**
     * Method that returns current license key
     * 
     * @return current license key as {@link String}
     */
    String getLicenseKey();

    /**
     * Method that gets and updates current state of provided {@link Group}
     * 
     * @param group
     *         to be refreshed
     * @return refreshed {@link Group}
     */
    Group getFreshGroup(@NonNull Group group);

    /**
     * Method that returns fresh state of provided {@link SystemSettings}
     * 
     * @param group
     *         to be used in search
     * @return refreshed {@link SystemSettings}
     */
    SystemSettings getSystemSettings(@NonNull Group group);

    /**
     * Method that returns fresh {@link SystemSettings}
     * 
     * @return {@link SystemSettings}
     */
    SystemSettings getSystemSettings();

    /**
     * Method that persist provided {@link SystemSettings} to DB
     * 
     * @param systemSettings
     *         to be persisted
     */
    void saveSystemSettings(@NonNull SystemSettings systemSettings);

    /**
     * Method that enables debug mode
     */
    void enableDebugMode();

    /**
     * Method that disables debug mode
     */
    void disableDebugLevel();

    /**
     * Method that checks if debug mode is enabled
     * 
     * @return true if debug mode enabled
     */
    boolean isDebugModeEnabled();

    /**
     * Method that enables logging of connect with debug option enabled
     * 
     * @throws ServiceException
     *         when an error occurs
     */
    void enableDeviceOutputLogging() throws ServiceException;

    /**
     * Method that disables logging of connect with debug option enabled
     */
    void disableDeviceOutputLogging();

    /**
     * Method that checks device output logging status
     * 
     * @return true if device output logging is enabled
     */
    boolean isDeviceOutputLoggingEnabled();

    /**
     * Method that returns content of log file as {@code byte[]}
     * 
     * @return log file content
     * @throws IOException
     *         when an error occurs
     */
    byte[] getLogFile() throws IOException;

    /**
     * Method that returns content of device output file as {@code byte[]}
     * 
     * @return device output file content
     * @throws IOException
     *         when an error occurs
     */
    byte[] getDeviceOutputFile() throws IOException;

    /**
     * Method that will delete the device output file
     * 
     * @return {@code true} if the log file was removed, {@code false} otherwise
     * @throws ServiceException
     *         if an error occurs
     */
    boolean deleteDeviceOutputFile() throws ServiceException;

    /**
     * Method that update the stripping policy for backups in the system
     *
     * @param value
     *         value to be set
     */
    void updateStripSensitiveData(boolean value);

    /**
     * Method that returns all tags in the system
     *
     * @return collection of {@link Tag}
     */
    Collection<Tag> getAllTags();

    /**
     * Method that will return declared {@link ConnectorConfigGroup#DEFAULT_GROUP_ID}
     *
     * @return {@link ConnectorConfigGroup}
     */
    ConnectorConfigGroup getDefaultConnectorConfigGroup();

    /**
     * Method that will create new {@link ConnectorConfigGroup}
     *
     * @param createDto
     *         to be used to create
     * @return new [@link ConnectorConfigGroup#getId()} value
     * @throws ConnectorGroupCreateException
     *         on failure
     */
    Long createConnectorGroupConfigGroup(ConnectorGroupCreateDto createDto)
            throws ConnectorGroupCreateException;

    /**
     * Method that will delete provided {@link ConnectorConfigGroup}
     *
     * @param deleteDtos
     *         to be used to delete
     * @throws ConnectorGroupDeleteException
     *         on failure
     */
    void deleteConnectorGroupConfig(Collection<ConnectorGroupDeleteDto> deleteDtos)
            throws ConnectorGroupDeleteException;

    /**
     * Method that will update {@link ConnectorConfigGroup} name attribute
     *
     * @param updateDto
     *         to be used
     * @throws ConnectorGroupUpdateException
     *         on failure
     */
    @Transactional(rollbackFor = ConnectorGroupUpdateException.class)
    void updateConnectorGroupConfig(ConnectorGroupUpdateDto updateDto)
            throws ConnectorGroupUpdateException;

    /**
     * Method that return count of {@link ConnectorConfigGroup} that match provided {@code filter}
     *
     * @param filter
     *         to be used in search
     * @return count of {@link ConnectorConfigGroup}
     */
    int getConnectorConfigGroupSize(String filter);

    /**
     * Method that will return page of {@link ConnectorConfigGroup} wrapped in
     * {@link ConnectorGroupInfoDto}
     *
     * @param filter
     *         to be used in search
     * @param pageable
     *         to be used in search
     * @return list of {@link ConnectorGroupInfoDto}
     */
    List<ConnectorGroupInfoDto> pageConnectorConfigGroup(String filter, Pageable pageable);

    /**
     * Method that modifies and update {@link BackupsRetention}
     *
     * @param backupsRetention
     *         to be updated
     * @return updated {@link BackupsRetention}
     */
    BackupsRetention updateBackupsRetention(@NonNull BackupsRetention backupsRetention);

    /**
     * Method that updates current {@link HistoryJobsRetention}
     *
     * @param historyJobsRetention
     *         to be used in updated
     * @return updated HistoryJobsRetention
     */
    HistoryJobsRetention updateHistoryJobsRetention(@NonNull HistoryJobsRetention historyJobsRetention);

    /**
     * Method that will return current {@link HistoryJobsRetention}
     *
     * @return current {@link HistoryJobsRetention} settings
     */
    HistoryJobsRetention getHistoryJobsRetention();

    /**
     * Method that will return current {@link BackupsRetention}
     *
     * @return {@link BackupsRetention}
     */
    BackupsRetention getBackupsRetention();

    /**
     * Method that will trigger retention for ScheduleJobHistory entities Will throw
     * {@link ServiceException} in case of failure.
     * 
     * @return removed history jobs count
     * @throws ServiceException
     *         wraps any errors that occurs during history job retention
     */
    @Transactional
    Integer runHistoryJobRemoval() throws ServiceException;

    /**
     * Method that will trigger retention for Backup entities Will throw {@link ServiceException} in
     * case of failure.
     * 
     * @return removed backup objects count
     * @throws ServiceException
     *         wraps any errors that occur during backup retention
     */
    @Transactional
    Integer runBackupRemoval() throws ServiceException;
}
