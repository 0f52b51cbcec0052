/*
 * Implements the private settings service: license key changes, system settings, debug and
 * device-output logging switches, log file downloads, connector group create, update and delete
 * with follow-up device discovery, retention cleanup, and connector group paging. Dependencies
 * come in through the Lombok builder, while the current user is field-injected and used only for
 * log messages. Connector group create, update and delete each collect candidate devices into an
 * insertion-ordered set and end in discoverIfRequired. That helper clears those devices'
 * connections and, when a system setting asks for it, queues asynchronous discovery to start only
 * after the surrounding transaction commits. The scheduled device-output writer handle is the one
 * field the methods reassign.
 */
package net.dravevan.service.priv.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ScheduledFuture;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreClient;
import net.dravevan.business.core.DiscoveryBackupService;
import net.dravevan.business.core.event.DiscoveryStartedEvent;
import net.dravevan.business.database.repository.BackupRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceConnectionRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.PortRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.repository.TagRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigGroupRepository;
import net.dravevan.business.database.repository.connector.ConnectorConfigRepository;
import net.dravevan.business.database.retention.BackupDataCleaner;
import net.dravevan.business.database.retention.DataCleaner;
import net.dravevan.business.database.retention.HistoryJobDataCleaner;
import net.dravevan.business.database.search.SearchEngine;
import net.dravevan.business.file.DeviceOutputFile;
import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.file.PropertiesException;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.dto.ConnectorGroupInfoDto;
import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.schema.BackupStrippingPolicy;
import net.dravevan.schema.BackupsRetention;
import net.dravevan.schema.ConnectorConfig;
import net.dravevan.schema.ConnectorConfigGroup;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.HistoryJobsRetention;
import net.dravevan.schema.Port;
import net.dravevan.schema.QConnectorConfigGroup;
import net.dravevan.schema.SystemSettings;
import net.dravevan.schema.Tag;
import net.dravevan.service.DeleteBackupService;
import net.dravevan.service.DeleteHistoryJobService;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateSettingsService;
import net.dravevan.service.priv.impl.core.connector.ConnectorCreateOp;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupCreateException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupDeleteException;
import net.dravevan.service.priv.impl.core.connector.ConnectorGroupUpdateException;
import net.dravevan.service.priv.impl.core.connector.shared.dto.create.ConnectorGroupCreateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.delete.ConnectorGroupDeleteDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorGroupUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.dto.update.ConnectorUpdateDto;
import net.dravevan.service.priv.impl.core.connector.shared.event.ConnectorGroupCreatedEvent;
import net.dravevan.service.priv.impl.core.connector.shared.event.ConnectorGroupDeletedEvent;
import net.dravevan.service.priv.impl.core.connector.shared.event.ConnectorGroupUpdatedEvent;
import net.dravevan.ui.DravevanUser;
import net.dravevan.unsorted.event.BackupRetentionChangeEvent;
import net.dravevan.unsorted.event.HistoryJobRetentionChangedEvent;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.concurrent.ListenableFuture;

import software.pritanor.core_api.shared.ConnectorType;

/**
 * Lombok's builder sets every field below, including userInfo; the Autowired annotation on
 * userInfo only takes effect when Spring manages the built instance.
 */
@Slf4j
@Builder
public class PrivateSettingsServiceImpl implements PrivateSettingsService {

    /**
     * Current user, read only for its account username in log lines, so every method that logs it
     * needs a non-null user with an account.
     */
    @Autowired
    DravevanUser userInfo;

    private ApplicationContext appContext;
    private TaskScheduler taskScheduler;
    private LicensingClient licensingClient;
    private FileSystemProperties fileSystemProperties;
    private DiscoveryBackupService discoveryBackupService;
    private DeleteBackupService deleteBackupService;
    private DeleteHistoryJobService deleteHistoryJobService;
    private CoreClient coreClient;
    private DeviceOutputFile deviceOutputFile;
    private TagRepository tagRepo;
    private ConnectorConfigGroupRepository connectorConfigGroupRepo;
    private ConnectorCreateOp connectorCreateOp;
    private SearchEngine searchEngine;
    private ImportHistoryJobRepository importHistoryJobRepo;
    private DeviceHistoryJobRepository deviceHistoryJobRepo;
    private BackupRepository backupRepo;
    private ConnectorConfigRepository connectorConfigRepo;
    private GroupRepository groupRepo;
    private PortRepository portRepo;
    private DeviceRepository deviceRepo;
    private SystemSettingsRepository systemSettingsRepo;
    private DeviceConnectionRepository deviceConnectionRepo;
    private NetworkScanHistoryRepository scanHistoryRepo;
    private ConfigPushHistoryRepository pushHistoryRepo;
    private BackupsRetentionRepository backupRetentionRepo;
    private HistoryJobsRetentionRepository historyJobRetentionRepo;

    /**
     * Handle of the periodic device-output writer task, null whenever no writer is scheduled;
     * volatile so a handle set or cleared on one request thread is seen by the next.
     */
    private volatile ScheduledFuture<?> deviceOutputWritingFuture;

    /**
     * Steps run in a fixed order: validate, write the properties file, store on the group, publish
     * NewLicenseKeyEvent. A validation failure stops before the file is touched, and a file
     * failure stops before the database is touched. Both failures keep the licensing or properties
     * error code in the ServiceException.
     */
    @Override
    public void changeLicenseKey(@NonNull String newLicenseKey, @NonNull Group group) throws ServiceException {
        log.info("Changing license key");

        try {
            licensingClient.validateLicenseKey(newLicenseKey, false);
        } catch (LicensingException e) {
            log.warn(e.getMessage());
            throw new ServiceException(e.getMessage(), e.getErrorCode());
        }

        try {
            fileSystemProperties.saveLicenseKey(newLicenseKey);
        } catch (PropertiesException e) {
            log.warn(e.getMessage());
            throw new ServiceException(e.getMessage(), e.getErrorCode());
        }

        group.setLicenseKey(newLicenseKey);
        groupRepo.save(group);
        appContext.publishEvent(new NewLicenseKeyEvent(newLicenseKey));
    }

    /**
     * Accepts a key already present in the properties file. After validation the key is copied
     * onto the earliest-created group and announced. This is the group every no-argument lookup in
     * this class uses. Unlike changeLicenseKey it does not write the file. The ServiceException
     * here carries only the message, with no error code.
     */
    @Override
    @Transactional
    public String confirmPropertyLicenseKey(@NonNull String propertyLicenseKey) throws ServiceException {
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();

        try {
            licensingClient.validateLicenseKey(propertyLicenseKey, false);
        } catch (LicensingException e) {
            throw new ServiceException(e.getMessage());
        }

        group.setLicenseKey(propertyLicenseKey);
        groupRepo.save(group);
        appContext.publishEvent(new NewLicenseKeyEvent(propertyLicenseKey));

        return propertyLicenseKey;
    }

    /**
     * Reverts the properties file to the key stored on the earliest group and publishes
     * PropertyLicenseKeyChangedEvent with that key. A key in the file that was never confirmed is
     * therefore overwritten. Returns the restored database key.
     */
    @Override
    public String discardPropertyLicenseKey() throws ServiceException {
        try {
            Group group = groupRepo.findFirstByOrderByCreateTimeAsc();
            fileSystemProperties.saveLicenseKey(group.getLicenseKey());
            appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group, group.getLicenseKey()));

            return group.getLicenseKey();
        } catch (PropertiesException e) {
            log.error("Failed to save license key into properties file. {}", e.getMessage());
            throw new ServiceException(e.getMessage());
        }
    }

    /**
     * Reads the key from the database group, not from the properties file, so it reflects the last
     * key that was changed or confirmed.
     */
    @Override
    public String getLicenseKey() {
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();
        return group.getLicenseKey();
    }

    /**
     * Reloads the group by its id, so a caller holding an older instance gets the current database
     * state.
     */
    @Override
    public Group getFreshGroup(@NonNull Group group) {
        return groupRepo.findOne(group.getId());
    }

    @Override
    public SystemSettings getSystemSettings(@NonNull Group group) {
        return systemSettingsRepo.findByGroup(group);
    }

    /**
     * No-argument variant: settings belong to the earliest-created group, matching the license key
     * lookups above.
     */
    @Override
    public SystemSettings getSystemSettings() {
        Group group = groupRepo.findFirstByOrderByCreateTimeAsc();
        return systemSettingsRepo.findByGroup(group);
    }

    /**
     * Persists first, then applies the IPv6 settings from the same object. Because this runs
     * inside the transaction, an unchecked exception from the apply step also rolls back the save.
     */
    @Override
    @Transactional
    public void saveSystemSettings(@NonNull SystemSettings systemSettings) {
        systemSettingsRepo.save(systemSettings);

        systemSettings.applyIpv6Settings();
    }

    /**
     * Debug mode state lives in the core client; this method and the two after it only log the
     * acting user and delegate.
     */
    @Override
    public void enableDebugMode() {
        log.info("User '{}' enabling debug mode", userInfo.getAccount().getUsername());
        coreClient.enableDebugMode();
    }

    @Override
    public void disableDebugLevel() {
        log.info("User '{}' disabling debug mode", userInfo.getAccount().getUsername());
        coreClient.disableDebugMode();
    }

    @Override
    public boolean isDebugModeEnabled() {
        log.debug("User '{}' getting debug mode", userInfo.getAccount().getUsername());
        boolean debugModeEnabled = coreClient.isDebugModeEnabled();
        log.debug("Returning '{}'", debugModeEnabled);

        return debugModeEnabled;
    }

    /**
     * The output file is created before caching is allowed and core logging starts, so a creation
     * failure leaves logging off. The writer task is scheduled with a 1000 ms fixed delay between
     * runs. The synchronized null check stops two concurrent enables from each scheduling a
     * writer.
     */
    @Override
    public void enableDeviceOutputLogging() throws ServiceException {
        log.info("User '{}' enabling device output logging", userInfo.getAccount().getUsername());
        try {
            deviceOutputFile.create();
        } catch (IOException e) {
            log.warn("Failed to create device output file");
            throw new ServiceException(e.getMessage());
        }

        deviceOutputFile.allowCaching();
        coreClient.enableDeviceOutputLogging();

        synchronized (this) {
            if (Objects.isNull(deviceOutputWritingFuture)) {
                deviceOutputWritingFuture = taskScheduler.scheduleWithFixedDelay(deviceOutputFile, 1000);
            }
        }
    }

    /**
     * Stops caching and core logging, then cancels the writer with cancel(false), so a run already
     * in progress is not interrupted. Clearing the handle lets a later enable schedule a fresh
     * writer.
     */
    @Override
    public void disableDeviceOutputLogging() {
        log.info("User {} disabling device output logging", userInfo.getAccount().getUsername());

        deviceOutputFile.disallowCaching();
        coreClient.disableDeviceOutputLogging();

        if (Objects.nonNull(deviceOutputWritingFuture)) {
            deviceOutputWritingFuture.cancel(false);
            deviceOutputWritingFuture = null;
        }
    }

    @Override
    public boolean isDeviceOutputLoggingEnabled() {
        log.debug("User {} getting device output logging state", userInfo.getAccount().getUsername());
        boolean deviceOutputLogged = coreClient.isDeviceOutputLogged();
        log.debug("Returning {}", deviceOutputLogged);

        return deviceOutputLogged;
    }

    /**
     * Both download methods read the whole file into memory at once; a missing file surfaces as
     * the IOException thrown by Files.readAllBytes.
     */
    @Override
    public byte[] getLogFile() throws IOException {
        // The log file is resolved as logging.path plus dravevan.log and read whole into memory.
        return Files.readAllBytes(
                Paths.get(appContext.getEnvironment().getProperty("logging.path"), "dravevan.log")
        );
    }

    /**
     * The path comes straight from the logging.device-output-file property, not from the
     * deviceOutputFile object used for creating and deleting the file.
     */
    @Override
    public byte[] getDeviceOutputFile() throws IOException {
        return Files.readAllBytes(
                Paths.get(appContext.getEnvironment().getProperty("logging.device-output-file"))
        );
    }

    /**
     * Returns whatever deviceOutputFile.delete reports. An IOException is turned into a
     * ServiceException whose message is prefixed with "Failed to delete file.".
     */
    @Override
    public boolean deleteDeviceOutputFile() throws ServiceException {
        log.info("User {} deleting device output file", userInfo.getAccount().getUsername());
        try {
            return deviceOutputFile.delete();
        } catch (IOException e) {
            log.warn("Failed to delete device output file. {}", e.getMessage());
            throw new ServiceException("Failed to delete file. " + e.getMessage());
        }
    }

    /**
     * Maps the flag onto one of two fixed policies: true gives ALWAYS_STRIP_DATA and false gives
     * NEVER_STRIP_DATA, replacing any other policy stored before. There is no explicit save; the
     * settings entity is loaded inside this transaction, so the setter's change is written when
     * the transaction commits.
     */
    @Override
    @Transactional
    public void updateStripSensitiveData(boolean stripSensitiveData) {
        log.info(
                "User {} updating global strip policy to value {}",
                userInfo.getAccount().getUsername(),
                stripSensitiveData
        );
        SystemSettings settings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();
        BackupStrippingPolicy newPolicy = stripSensitiveData ?
                BackupStrippingPolicy.ALWAYS_STRIP_DATA :
                BackupStrippingPolicy.NEVER_STRIP_DATA;

        settings.setStripSensitiveDataPolicy(newPolicy);
    }

    /**
     * Copies the name-ordered repository result into a new ArrayList, giving callers a mutable
     * list of their own.
     */
    @Override
    public Collection<Tag> getAllTags() {
        return Lists.newArrayList(tagRepo.findAllByOrderByNameAsc());
    }

    @Override
    public ConnectorConfigGroup getDefaultConnectorConfigGroup() {
        // The default group is found by the name "dravevan"; if it is missing, the method throws
        // IllegalStateException instead of returning empty.
        return connectorConfigGroupRepo.findByName("dravevan")
                .orElseThrow(() -> new IllegalStateException("Default connector not found!"));
    }

    /**
     * Builds and stores the group through connectorCreateOp. It then gathers devices carrying the
     * new group's tag whose connector group count is 1 or 2, publishes the created event, and
     * passes those devices to discoverIfRequired. ConnectorGroupCreateException is listed for
     * rollback in addition to Spring's default rollback on unchecked exceptions, so a failed
     * create leaves no rows behind.
     */
    @Override
    @Transactional(rollbackFor = ConnectorGroupCreateException.class)
    public Long createConnectorGroupConfigGroup(ConnectorGroupCreateDto dto) throws ConnectorGroupCreateException {

        ConnectorConfigGroup newConfigGroup = connectorCreateOp.apply(dto);

        //Check if there was already a tag->connector assignment
        Collection<Device> deviceDiscoveryCandidateList = Sets.newLinkedHashSet();
        // The LinkedHashSet keeps first-seen order and drops repeats: if device A is returned here
        // and again by the count-2 query, it is queued once.
        List<Device> hasDefaultConnectorBefore = deviceRepo.selectAllDevicesWithTagAndConnectorGroupCount(newConfigGroup.getTag(), 1L);
        if (!hasDefaultConnectorBefore.isEmpty()) {
            log.debug("Found '{}' devices using default connector before", hasDefaultConnectorBefore.size());
            deviceDiscoveryCandidateList.addAll(hasDefaultConnectorBefore);
        }

        List<Device> hasTaggedConnectorBefore = deviceRepo.selectAllDevicesWithTagAndConnectorGroupCount(newConfigGroup.getTag(), 2L);
        if (!hasTaggedConnectorBefore.isEmpty()) {
            log.debug("Found '{}' devices using tagged connector before", hasTaggedConnectorBefore.size());
            deviceDiscoveryCandidateList.addAll(hasTaggedConnectorBefore);
        }

        appContext.publishEvent(ConnectorGroupCreatedEvent.builder().ccg(newConfigGroup).build());
        // The event is published while the transaction is still open, whereas the discovery
        // planned here starts only after commit.
        discoverIfRequired(deviceDiscoveryCandidateList);

        return newConfigGroup.getId();
    }

    /**
     * The guard rejects the request when the connector list is null or empty, or when any
     * connector's port list is null or empty. The sum counts such connectors: ports [22] and []
     * give 0+1=1, so the update is refused. After that the method loads the group, updates name
     * and description, and updates each requested connector's enabled flag and ports. Along the
     * way it deletes stale device connections and collects devices, then publishes the updated
     * event and plans discovery.
     */
    @Override
    @Transactional(rollbackFor = ConnectorGroupUpdateException.class)
    public void updateConnectorGroupConfig(ConnectorGroupUpdateDto dto) throws ConnectorGroupUpdateException {
        /*
         NAME - is editable, but must be single
         DESCRIPTION - can be null or empty
         CONNECTOR - for ssh and telnet connector type being true - we must have working port
         PORT - for ssh and telnet connector type being true
         */
        if (
                CollectionUtils.isEmpty(dto.getConnectorUpdateDtoCollection()) ||
                        dto.getConnectorUpdateDtoCollection().stream()
                                .mapToInt(connector -> CollectionUtils.isEmpty(connector.getPortCollection())
                                        ? 1
                                        : 0
                                ).sum() > 0)
            throw ConnectorGroupUpdateException.builder()
                    .message("Connector group must have configured at least one connector that has at least one port")
                    .build();


        // A missing id becomes an update exception, so the declared rollback rule covers it like
        // the other rejections.
        ConnectorConfigGroup connectorGroup = connectorConfigGroupRepo.findById(dto.getId())
                .orElseThrow(() -> ConnectorGroupUpdateException.builder().message("Connector group does not exists").build());


        // Uniqueness is checked only when the name actually changes, so resubmitting the current
        // name does not collide with itself; Objects.equals also copes with a null name on either
        // side.
        if (!Objects.equals(connectorGroup.getName(), dto.getName())) {
            if (connectorConfigGroupRepo.existsByName(dto.getName()))
                throw ConnectorGroupUpdateException.builder().message("Connector with given name already exists").build();
            else {
                log.debug("Updating name from '{}' to '{}'", connectorGroup.getName(), dto.getName());
                connectorGroup.setName(dto.getName());
            }
        }

        // Description may be null or empty, so it is copied whenever it differs, with no
        // validation.
        if (!Objects.equals(connectorGroup.getDescription(), dto.getDescription())) {
            log.debug("Updating description from '{}' to '{}'", connectorGroup.getDescription(), dto.getDescription());
            connectorGroup.setDescription(dto.getDescription());
        }

        // Settings are read once here and reused for every connector in the loop below.
        SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();
        Collection<Device> deviceDiscoveryCandidateList = Sets.newLinkedHashSet();


        // Each requested connector is matched by type against the group's existing connectors,
        // with HTTP and HTTPS excluded. A request of those types, or of a type the group lacks,
        // throws and rolls back every change made so far. If the group held two connectors of one
        // type, findAny may pick either.
        for (ConnectorUpdateDto connectorDto : dto.getConnectorUpdateDtoCollection()) {
            final ConnectorConfig connectorConfig = connectorGroup.getConnectorConfigs().stream()
                    .filter(c -> c.getType() != ConnectorType.HTTP)
                    .filter(c -> c.getType() != ConnectorType.HTTPS)
                    .filter(c -> c.getType() == connectorDto.getType())
                    .findAny()
                    .orElseThrow(() -> {
                                log.warn("Failed to find '{}' connector type for connector group '{}'"
                                        , connectorDto.getType(), connectorGroup);

                                return ConnectorGroupUpdateException.builder()
                                        .message(String.format("Failed to update connector group," +
                                                " connector with '%s' type not found"
                                                , connectorDto.getType()))
                                        .build();
                            }
                    );

            log.debug("Updating {} connector type", connectorConfig.getType());


            // Only a change of the enabled flag triggers work. Enabling may queue the group's
            // undiscovered devices, depending on the discover-undiscovered setting. Disabling
            // deletes the connections of devices discovered through this connector's ports and may
            // queue those devices for rediscovery.
            if (!Objects.equals(connectorConfig.getEnabled(), connectorDto.getEnabled())) {
                log.debug("Updating enabled from '{}' to '{}'", connectorConfig.getEnabled(), connectorDto.getEnabled());
                connectorConfig.setEnabled(connectorDto.getEnabled());

                if (connectorConfig.getEnabled()) {
                    /*
                    check system setting if  we need to discover all undiscovered devices where this connector is being used
                     */
                    if (systemSettings.isDiscoverUnDiscoveredWhenConnectorChange()) {

                        // The default group is recognised by the literal name "dravevan" and uses
                        // its own query; every other group is matched through its tag.
                        if ("dravevan".equals(connectorGroup.getName())) {
                            deviceDiscoveryCandidateList.addAll(deviceRepo.findAllUndiscoveredDevicesUsingDefaultConnectorGroup());

                        } else {
                            deviceDiscoveryCandidateList.addAll(deviceRepo.findAllUndiscoveredDevicesUsingConnectorGroupWithTag(connectorGroup.getTag()));
                        }
                    }
                } else {
                    //grab all devices discovered using this config and connector membership
                    Collection<Device> affectedDevices = deviceRepo.findDiscoveredDevicesWithConnectorConfigAndPort(connectorConfig, connectorConfig.getPorts());
                    if (!affectedDevices.isEmpty()) {
                        // All connections of the affected devices are deleted here whether or not
                        // the rediscovery setting is on, so those devices lose their connections
                        // even when they are not queued.
                        deviceConnectionRepo.deleteAllByDeviceIsIn(affectedDevices);

                        //re-discover affected devices only if enabled in system settings
                        if (systemSettings.isReDiscoverAffectedWhenConnectorChange()) {
                            deviceDiscoveryCandidateList.addAll(affectedDevices);
                        }
                    }
                }
            }

            // Both port lists are sorted before comparing, so [23, 22] against [22, 23] counts as
            // no change. Duplicates are kept, so [22, 22] still differs from [22].
            List<Integer> currentConfigPortNumbers = connectorConfig.getPorts().stream()
                    .map(Port::getPort)
                    .sorted()
                    .collect(Collectors.toList());

            // Copies the request's ports, so sorting never reorders the caller's collection;
            // validation above already guarantees this collection is non-empty.
            List<Integer> newConfigPortNumbers = Lists.newArrayList(connectorDto.getPortCollection());
            Collections.sort(newConfigPortNumbers);

            if (!Objects.equals(currentConfigPortNumbers, newConfigPortNumbers)) {
                log.debug("Updating connector ports from '{}' to '{}'", currentConfigPortNumbers, newConfigPortNumbers);

                //newly added ports on an enabled connector: discover undiscovered devices using this connector group
                List<Integer> addedPortNumbers = Lists.newArrayList(newConfigPortNumbers);
                // removeAll strips every matching number. With current [22, 23] and new [22,
                // 2222], the added list is [2222], and below the removed list is [23].
                addedPortNumbers.removeAll(currentConfigPortNumbers);
                // Added ports trigger discovery only while the connector is enabled, reading the
                // flag already updated above. Unlike the enable branch, this path does not consult
                // the discover-undiscovered setting.
                if (!addedPortNumbers.isEmpty() && connectorConfig.getEnabled()) {

                    if ("dravevan".equals(connectorGroup.getName())) {
                        deviceDiscoveryCandidateList.addAll(deviceRepo.findAllUndiscoveredDevicesUsingDefaultConnectorGroup());
                    } else {
                        deviceDiscoveryCandidateList.addAll(deviceRepo.findAllUndiscoveredDevicesUsingConnectorGroupWithTag(connectorGroup.getTag()));
                    }
                }

                List<Integer> removedPortNumbers = Lists.newArrayList(currentConfigPortNumbers);
                removedPortNumbers.removeAll(newConfigPortNumbers);
                if (!removedPortNumbers.isEmpty()) {
                    //grab all devices discovered using this config and connector membership
                    Collection<Device> affectedDevices = deviceRepo.findDiscoveredDevicesWithConnectorConfigAndPortNumbers(connectorConfig, removedPortNumbers);

                    // Only connections that used the removed port numbers on this connector are
                    // deleted; the devices' other connections stay.
                    if (!affectedDevices.isEmpty()) {
                        deviceConnectionRepo.deleteAllByConnectorConfigAndPortNumbers(connectorConfig, removedPortNumbers);
                        //re-discover affected devices only if enabled in system settings
                        if (systemSettings.isReDiscoverAffectedWhenConnectorChange() && connectorConfig.getEnabled()) {
                            deviceDiscoveryCandidateList.addAll(affectedDevices);
                        }
                    }
                }

            }

            // The port set is rebuilt on every pass, even when unchanged. Each number is looked
            // up, and a Port row is saved only when none exists for it, so connectors with the
            // same number end up referencing the same Port row.
            connectorConfig.getPorts().clear();
            newConfigPortNumbers.forEach(portNumber ->
                    connectorConfig.getPorts().add(portRepo.findByPort(portNumber).orElseGet(() -> {
                        Port newPort = portRepo.save(new Port(portNumber));
                        log.info("New port created '{}'", newPort);
                        return newPort;
                    }))
            );

            // Saved inside the loop, but a later connector failing its type match still undoes
            // this save through the transaction's rollback rule.
            connectorConfigRepo.save(connectorConfig);
        } //end for

        appContext.publishEvent(ConnectorGroupUpdatedEvent.builder().ccg(connectorGroup).build());
        discoverIfRequired(deviceDiscoveryCandidateList);
    }

    /**
     * Ids with no matching group are skipped without error. For each group found, it collects the
     * group, its connector configs, and the devices with the group's tag name and a connector
     * group count of 2 or 1. The deletions then run in order: device connections, then the configs
     * of those groups, then the groups themselves. Discovery planning is always called, but with
     * no group found the candidate set is empty.
     */
    @Override
    @Transactional(rollbackFor = ConnectorGroupDeleteException.class)
    public void deleteConnectorGroupConfig(Collection<ConnectorGroupDeleteDto> dtos) throws ConnectorGroupDeleteException {
        /*
         loop through devices and check which was using this combination of groupconfig and ports
         remove all users ConnectorDevice , then perform discovery
         */
        Collection<Device> deviceDiscoveryCandidateList = Sets.newLinkedHashSet();
        Collection<ConnectorConfigGroup> connectorConfigGroupsToDelete = Sets.newLinkedHashSet();
        Collection<ConnectorConfig> connectorConfigs = Sets.newLinkedHashSet();


        for (ConnectorGroupDeleteDto dto : dtos) {
            Optional<ConnectorConfigGroup> connectorConfigGroupOpt = connectorConfigGroupRepo.findById(dto.getId());
            if (connectorConfigGroupOpt.isPresent()) {
                ConnectorConfigGroup connectorConfigGroup = connectorConfigGroupOpt.get();
                connectorConfigGroupsToDelete.add(connectorConfigGroup);
                connectorConfigs.addAll(connectorConfigGroup.getConnectorConfigs());
                log.debug("Deleting '{}'", dto);
                //Check if there was already a tag->connector assignment
                List<Device> hasDefaultConnectorBefore =
                        deviceRepo.selectAllDevicesWithTagAndConnectorGroupCount(connectorConfigGroup.getTag().getName(), 2L);
                if (!hasDefaultConnectorBefore.isEmpty()) {
                    log.debug("Found '{}' devices using default connector before", hasDefaultConnectorBefore.size());
                    deviceDiscoveryCandidateList.addAll(hasDefaultConnectorBefore);
                }

                List<Device> hasTaggedConnectorBefore =
                        deviceRepo.selectAllDevicesWithTagAndConnectorGroupCount(connectorConfigGroup.getTag().getName(), 1L);
                if (!hasTaggedConnectorBefore.isEmpty()) {
                    log.debug("Found '{}' devices using tagged connector before", hasTaggedConnectorBefore.size());
                    deviceDiscoveryCandidateList.addAll(hasTaggedConnectorBefore);
                }

            }
        }

        // Deletion and the event happen only when at least one group was found, so a list of
        // unknown ids deletes nothing and publishes nothing.
        if (!connectorConfigGroupsToDelete.isEmpty()) {
            deviceConnectionRepo.deleteAllByConnectorConfigIsIn(connectorConfigs); //remove device connections
            connectorConfigRepo.deleteAllByConnectorConfigGroupIsIn(connectorConfigGroupsToDelete); //remove connector configs of the groups
            connectorConfigGroupRepo.delete(connectorConfigGroupsToDelete);

            // A single delete event with no payload is published for the whole batch, however many
            // groups were removed.
            appContext.publishEvent(ConnectorGroupDeletedEvent.builder().build());
        }

        discoverIfRequired(deviceDiscoveryCandidateList);
    }

    /**
     * Discovery is queued when either connector-change flag is on; for example,
     * discover-undiscovered off with rediscover-affected on still gives true. For a non-empty set
     * the devices' connections are always deleted, even when neither flag is set. The discovery
     * call is registered as an after-commit synchronization, so it runs only once the deletions
     * commit and never after a rollback. Registration needs active transaction synchronization,
     * which the transactional callers provide.
     */
    private void discoverIfRequired(Collection<Device> devices) {
        SystemSettings settings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc();
        boolean discoverThemNow = settings.isDiscoverUnDiscoveredWhenConnectorChange() || settings.isReDiscoverAffectedWhenConnectorChange();
        if (!devices.isEmpty()) {
            //plan discovery
            deviceConnectionRepo.deleteAllByDeviceIsIn(devices);
            if (discoverThemNow) {
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCommit() {
                        // The second argument is passed as null as is. A successful request
                        // publishes DiscoveryStartedEvent carrying the batch summary. A failed one
                        // is only logged at debug level and is not retried.
                        ListenableFuture<DiscoveryBatchRequestSummary> future = discoveryBackupService.discoveryAsync(devices, null);
                        future.addCallback(result -> {
                                    // notify for monitor
                                    appContext.publishEvent(DiscoveryStartedEvent.builder()
                                            .summary(result)
                                            .build());
                                }
                                , ex -> {
                                    log.debug("Failed to request discovery", ex);
                                });
                    }
                });
            }
        }
    }


    /**
     * Null and empty search text both fall through to counting only groups that have a tag. The
     * long count is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
     */
    @Override
    @Transactional(readOnly = true)
    public int getConnectorConfigGroupSize(final String searchText) {
        if (searchText != null && !searchText.isEmpty()) {
            return (int) connectorConfigGroupRepo.count(DbUtils.toSearchString(searchText));
        }

        return (int) connectorConfigGroupRepo.count(QConnectorConfigGroup.connectorConfigGroup.tag.isNotNull());
    }

    /**
     * The client sorts by tagName, a DTO field. When that order is present, the pageable is
     * rebuilt to sort only by tag.name in the same direction, dropping any other orders. For
     * example, page 2, size 20, sort tagName DESC becomes page 2, size 20, sort tag.name DESC.
     * Only the page content is returned; callers get totals from getConnectorConfigGroupSize.
     */
    @Override
    @Transactional(readOnly = true)
    public List<ConnectorGroupInfoDto> pageConnectorConfigGroup(final String searchText, Pageable pageable) {
        //map the tagName sort to the tag.name property
        final Sort.Order order = pageable.getSort().getOrderFor("tagName");
        if (order != null) {
            pageable = new PageRequest(pageable.getPageNumber(), pageable.getPageSize(), new Sort(order.withProperty("tag.name")));
        }

        if (searchText != null && !searchText.isEmpty()) {
            return connectorConfigGroupRepo.pageAll(DbUtils.toSearchString(searchText), pageable)
                    .map(this::convert)
                    .getContent();
        }

        return connectorConfigGroupRepo.pageAll(pageable)
                .map(this::convert)
                .getContent();
    }

    /**
     * Runs a one-off cleanup with the stored retention only when that retention is enabled. A new
     * HistoryJobDataCleaner is built per call from the four history repositories, and its Integer
     * result is returned. A disabled retention raises ServiceException rather than returning a
     * value.
     */
    @Override
    @Transactional
    public Integer runHistoryJobRemoval() throws ServiceException {
        HistoryJobsRetention retention = historyJobRetentionRepo.getRetention();

        if (retention.isEnabled()) {
            DataCleaner<HistoryJobsRetention> dataCleaner = HistoryJobDataCleaner.builder()
                    .deviceHistoryJobRepo(deviceHistoryJobRepo)
                    .importHistoryJobRepo(importHistoryJobRepo)
                    .scanHistoryRepo(scanHistoryRepo)
                    .pushHistoryRepo(pushHistoryRepo)
                    .build();
            return dataCleaner.cleanUpData(retention);
        }
        throw new ServiceException("History jobs removal is not allowed !");
    }

    /**
     * Same pattern for backups: the cleaner is built from the device and backup repositories and
     * runs only for an enabled retention.
     */
    @Override
    @Transactional
    public Integer runBackupRemoval() throws ServiceException {
        BackupsRetention retention = backupRetentionRepo.getRetention();

        if (retention.isEnabled()) {
            DataCleaner<BackupsRetention> dataCleaner = BackupDataCleaner.builder()
                    .deviceRepo(deviceRepo)
                    .backupRepo(backupRepo)
                    .build();
            return dataCleaner.cleanUpData(retention);
        } else {
            throw new ServiceException("Backups removal is not allowed !");
        }
    }

    /**
     * Saves the retention and publishes the change. It then always stops the delete service and
     * hands it the new retention, restarting only when enabled, so a disabled retention leaves the
     * service stopped. The event and the service receive the passed object, while the enabled
     * check and the return value use the saved one.
     */
    @Override
    public BackupsRetention updateBackupsRetention(@NonNull BackupsRetention retention) {
        BackupsRetention storedRetention = backupRetentionRepo.save(retention);
        appContext.publishEvent(new BackupRetentionChangeEvent(retention));
        deleteBackupService.stop();
        deleteBackupService.setRetention(retention);

        if (storedRetention.isEnabled()) {
            deleteBackupService.start();
        }
        return storedRetention;
    }

    /**
     * Mirrors updateBackupsRetention for history jobs: stop, set, and restart only when the saved
     * retention is enabled.
     */
    @Override
    public HistoryJobsRetention updateHistoryJobsRetention(@NonNull HistoryJobsRetention retention) {
        HistoryJobsRetention storedRetention = historyJobRetentionRepo.save(retention);
        appContext.publishEvent(new HistoryJobRetentionChangedEvent(retention));
        deleteHistoryJobService.stop();
        deleteHistoryJobService.setRetention(retention);

        if (storedRetention.isEnabled()) {
            deleteHistoryJobService.start();
        }
        return storedRetention;
    }

    @Override
    public HistoryJobsRetention getHistoryJobsRetention() {
        return historyJobRetentionRepo.getRetention();
    }

    @Override
    public BackupsRetention getBackupsRetention() {
        return backupRetentionRepo.getRetention();
    }


    /**
     * Fills the list DTO with the entity itself, its name, description and tag name; a group
     * without a tag fails with NullPointerException at getTag().getName().
     */
    private ConnectorGroupInfoDto convert(ConnectorConfigGroup ccg) {
        ConnectorGroupInfoDto.ConnectorGroupInfoDtoBuilder connectorGroupInfoDtoBuilder
                = ConnectorGroupInfoDto.builder()
                .connectorconfigGroup(ccg)
                .name(ccg.getName())
                .description(ccg.getDescription())
                .tagName(ccg.getTag().getName());

        // Only SSH and Telnet connectors contribute port lists, and other types are ignored. A
        // second connector of the same type would overwrite the first one's ports, because the
        // builder keeps the last value set.
        for (ConnectorConfig connector : ccg.getConnectorConfigs()) {
            if (ConnectorType.SSH == connector.getType()) {
                connectorGroupInfoDtoBuilder.sshPorts(connector.getPorts().stream().map(Port::getPort).collect(Collectors.toList()));
            } else if (ConnectorType.TELNET == connector.getType()) {
                connectorGroupInfoDtoBuilder.telnetPorts(connector.getPorts().stream().map(Port::getPort).collect(Collectors.toList()));
            }
        }

        return connectorGroupInfoDtoBuilder.build();

    }


}
