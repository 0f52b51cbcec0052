/*
 * Manages interaction configs: creating, updating, removing and cloning them, binding devices to
 * them, running or stopping them through the core client, and recording a push history entry when
 * an interaction stops. Each write method reloads the stored config where it needs fresh state,
 * changes it through the repositories, publishes an EntityChangeEvent and turns any failure into a
 * ServiceException so the @Transactional rollback rule applies. Schedules are registered with and
 * removed from InternalInteractionService as configs start or stop referencing them. Count and
 * page methods come in matching pairs with identical branching, and most device queries are
 * limited to the current user's account.
 */
package net.dravevan.service.priv.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreClient;
import net.dravevan.business.core.InternalInteractionService;
import net.dravevan.business.core.event.PushHistoryJobCreatedEvent;
import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.InteractedDeviceRepository;
import net.dravevan.business.database.repository.InteractionConfigRepository;
import net.dravevan.business.database.repository.InteractionOutputGroupRepository;
import net.dravevan.common.utils.DbUtils;
import net.dravevan.dto.OutputGroupDevicesAnalyse;
import net.dravevan.dto.SetInteractionTargetDevicesResult;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.InteractedDevice;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.schema.PushHistoryJob;
import net.dravevan.service.NotFoundException;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateDeviceInteractionService;
import net.dravevan.ui.DravevanUser;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.event.EntityChangeEvent;
import net.dravevan.unsorted.event.EntityOperation;
import net.dravevan.unsorted.event.InteractionStoppedEvent;
import net.dravevan.unsorted.event.MassEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok generates a builder and a package-private constructor covering every instance field,
 * userInfo included, so the service can be assembled by hand as well as by Spring.
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PrivateDeviceInteractionServiceImpl implements PrivateDeviceInteractionService {

    /**
     * Receives the EntityChangeEvent published after each create, update, remove, clone, bind and
     * unbind, and the PushHistoryJobCreatedEvent published after a push history entry is saved.
     */
    private ApplicationEventPublisher eventPublisher;

    /**
     * Carries run and stop requests for configs and output groups; this class checks only that the
     * target still exists before passing it on.
     */
    private CoreClient coreClient;

    private InteractionConfigRepository interactionConfigRepo;

    private InteractionOutputGroupRepository interactionOutputGroupRepo;

    private InteractedDeviceRepository interactedDeviceRepo;

    private DeviceRepository deviceRepo;

    /**
     * Keeps the set of active schedules; create, update and remove call addSchedule and
     * removeSchedule so that it follows the schedules that stored configs reference.
     */
    private InternalInteractionService internalInteractionService;

    private ConfigPushHistoryRepository pushHistoryRepo;

    /**
     * Current user; it appears in trace logs and supplies the account that limits most device
     * queries.
     */
    @Autowired
    DravevanUser userInfo;

    /**
     * Saves a new config under the given group, then registers its schedule if it has one. Because
     * the whole body sits in a try block that rethrows ServiceException, any repository or
     * scheduling failure rolls back the save.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public InteractionConfig createInteractionConfig(@NonNull InteractionConfig config, @NonNull Group group)
            throws ServiceException {

        try {
            log.trace("[createInteractionConfig] Creating interaction config. {}. {}", config, userInfo);

            // The assert runs only when the JVM has assertions enabled; otherwise a config with an
            // id is passed straight to save.
            assert config.getId() == null;

            config.setGroup(group);

            InteractionConfig savedConfig = interactionConfigRepo.save(config);

            // The schedule is read from the saved entity, so whatever save returns is what gets
            // registered.
            if (Objects.nonNull(savedConfig.getSchedule())) {
                internalInteractionService.addSchedule(savedConfig.getSchedule());
            }

            log.info("[createInteractionConfig] Device interaction config creation. {}", config);

            eventPublisher.publishEvent(new EntityChangeEvent(EntityOperation.ADD, savedConfig, InteractionConfig.class));

            return savedConfig;
        } catch (Exception ex) {
            log.warn("[createInteractionConfig] Failed to create interaction config. {}. Reason = {}", config,
                    ex.getMessage());
            // Wrapping every exception as ServiceException is what makes rollbackFor take effect,
            // because the original exception might not be covered by it.
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Reloads the stored config so the old schedule can be compared with the new one before the
     * incoming config is saved over it.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public InteractionConfig updateInteractionConfig(@NonNull InteractionConfig config) throws ServiceException {

        try {
            log.trace("[updateInteractionConfig] Updating interaction config. {}. {}", config, userInfo);

            assert config.getId() != null;

            // If no config has this id, findOne's result is null and the next line throws, which
            // the catch block turns into a ServiceException.
            InteractionConfig savedConfig = interactionConfigRepo.findOne(config.getId());

            if (Util.notEquals(savedConfig.getSchedule(), config.getSchedule())) {
                // the old schedule is dropped only when this config was its last user
                if (Objects.nonNull(savedConfig.getSchedule())) {
                    // The stored config still references the old schedule at this point, because
                    // save comes later, so a count of 1 means no other config uses it. For
                    // example, if configs A and B share schedule S and A moves to T, the count is
                    // 2 and S stays registered.
                    if (interactionConfigRepo.countAllBySchedule(savedConfig.getSchedule()) == 1) {
                        internalInteractionService.removeSchedule(savedConfig.getSchedule());
                    }
                }
                // The new schedule is added whenever it differs from the old one, whether or not
                // other configs already reference it.
                if (Objects.nonNull(config.getSchedule())) {
                    internalInteractionService.addSchedule(config.getSchedule());
                }
            }

            // The incoming object is saved, not the loaded one, so all of its fields replace the
            // stored values.
            InteractionConfig updatedConfig = interactionConfigRepo.save(config);

            log.info("[updateInteractionConfig] Interaction config updated. {}", updatedConfig);

            eventPublisher.publishEvent(new EntityChangeEvent(EntityOperation.MODIFY, updatedConfig,
                    InteractionConfig.class));

            return updatedConfig;
        } catch (Exception ex) {
            log.warn("[updateInteractionConfig] Failed to update interaction config. {}. Reason = {}.", config,
                    ex.getMessage());
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Deletes from the bottom up: the interacted devices of the config's output groups, then the
     * output groups, then the config, so no row is left pointing at a deleted parent.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public void removeInteractionConfig(@NonNull InteractionConfig config) throws ServiceException {

        try {
            log.trace("[removeInteractionConfig] Removing interaction config. {}. {}", config, userInfo);

            Iterable<InteractionOutputGroup> interactionOutputGroups = interactionOutputGroupRepo.findAllByInteractionConfig(
                    config);

            interactedDeviceRepo.deleteAllByInteractionOutputGroupIsIn(interactionOutputGroups);

            interactionOutputGroupRepo.deleteAllByInteractionConfig(config);

            interactionConfigRepo.delete(config);

            if (Objects.nonNull(config.getSchedule())) {
                // The config is already deleted here, so the check is for zero remaining users.
                // This differs from the check for 1 in updateInteractionConfig, which runs before
                // anything is saved.
                if (interactionConfigRepo.countAllBySchedule(config.getSchedule()) == 0) {
                    internalInteractionService.removeSchedule(config.getSchedule());
                }
            }

            log.info("[removeInteractionConfig] Interaction config removed. {}", config);

            eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.REMOVE, config, InteractionConfig.class));
        } catch (Exception ex) {
            log.warn("[removeInteractionConfig] Failed to remove interaction config. {}. Reason = {}",
                    config, ex.getMessage());
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Passing a null output group makes the clone take the stored config's full device set.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public InteractionConfig cloneInteractionConfig(@NonNull InteractionConfig config,
                                                    @NonNull String generatedCloneName) throws ServiceException {

        return cloneInteractionConfig(config, null, generatedCloneName);
    }

    /**
     * Creates a new config from the given one under a new name. With an output group, the clone
     * targets only the devices whose addresses appear among that group's interacted devices and
     * that still exist in the source config's group.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public InteractionConfig cloneInteractionConfig(
            @NonNull InteractionConfig config,
            InteractionOutputGroup outputGroup,
            @NonNull String generatedCloneName) throws ServiceException {

        try {
            log.trace("[cloneInteractionConfig] Cloning interaction config. {}. {}", config, userInfo);

            // The stored copy is loaded to confirm the config still exists and to supply its group
            // and current devices.
            InteractionConfig interactionConfig = interactionConfigRepo.findOne(config.getId());

            if (Objects.isNull(interactionConfig)) {
                log.info("Couldn't clone '{}' interaction config. Config not found.", config.getName());
                throw new NotFoundException("Interaction config not found");
            }

            // Fields are copied from the argument, not from the loaded entity, so unsaved changes
            // on the argument carry over into the clone.
            InteractionConfig clone = config.copy();

            // Clearing the id makes save create a new record instead of overwriting the source.
            // Create time and last execution are cleared so the clone starts without history.
            clone.setId(null);
            clone.setCreateTime(null);
            clone.setName(generatedCloneName);
            clone.setLastTimeExecution(null);

            if (Objects.nonNull(outputGroup)) {
                List<InteractedDevice> interactedDevices =
                        interactedDeviceRepo.findAllByInteractionOutputGroup(outputGroup);
                List<String> addresses = interactedDevices.stream()
                        .map(InteractedDevice::getAddress)
                        .collect(Collectors.toList());

                // An address with no matching device in the source config's group is dropped
                // without notice. If none match, the clone has no devices.
                List<Device> devices = deviceRepo.findByAddressInAndGroup(addresses, interactionConfig.getGroup());

                // A new HashSet is used so the clone does not share a device collection with the
                // source.
                clone.setDevices(new HashSet<>(devices));
            } else {
                clone.setDevices(new HashSet<>(interactionConfig.getDevices()));
            }

            InteractionConfig savedConfig = interactionConfigRepo.save(clone);

            log.info("Interaction config '{}' has been cloned. Clone name - '{}'", config.getName(),
                    generatedCloneName);

            eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.ADD, savedConfig, InteractionConfig.class));

            return savedConfig;
        } catch (Exception ex) {
            // NotFoundException is passed through unwrapped so callers can tell a missing config
            // apart from other failures. Every other exception is wrapped with its cause attached.
            if (ex instanceof NotFoundException) {
                throw ex;
            }

            log.warn("Failed to clone '{}' interaction config. Reason = {}", config.getName(), ex.getMessage());
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    @Override
    public Set<InteractionConfig> getInteractionConfigs(@NonNull Group group) {

        return interactionConfigRepo.findAllByGroup(group);
    }

    /**
     * Reloads the config by id so the core client gets stored state rather than the caller's copy.
     * A missing config is logged and ignored, with no exception.
     */
    @Override
    @Transactional
    public void runInteraction(@NonNull InteractionConfig config) {

        log.trace("[runInteraction] Running interaction. {}. {}", config, userInfo);

        config = interactionConfigRepo.getById(config.getId());

        if (Objects.isNull(config)) {
            log.warn("Config does not exists");
            return;
        }

        coreClient.runDeviceInteraction(config);
    }

    /**
     * Same reload-then-delegate flow as the config variant, but it runs the interaction for a
     * single output group.
     */
    @Override
    @Transactional
    public void runInteraction(@NonNull InteractionOutputGroup outputGroup) {

        log.trace("[runInteraction] Running interaction. {}. {}", outputGroup, userInfo);

        outputGroup = interactionOutputGroupRepo.findOne(outputGroup.getId());

        if (Objects.isNull(outputGroup)) {
            log.warn("Interaction output group does not exist");
            return;
        }

        coreClient.runDeviceInteraction(outputGroup);
    }

    /**
     * Mirrors runInteraction: a missing config is only logged, and otherwise the stop request goes
     * to the core client.
     */
    @Override
    @Transactional
    public void stopInteraction(@NonNull InteractionConfig config) {

        log.trace("[stopInteraction] Stopping interaction. {}. {}", config, userInfo);

        config = interactionConfigRepo.getById(config.getId());

        if (Objects.isNull(config)) {
            log.warn("Config does not exists");
            return;
        }

        coreClient.stopDeviceInteraction(config);
    }

    /**
     * Replaces the config's target devices with the devices named in the output group's
     * interaction results. It returns the new config along with how many addresses matched and how
     * many did not.
     */
    @Override
    @Transactional
    public SetInteractionTargetDevicesResult setInteractionConfigTarget(
            @NonNull InteractionConfig config,
            @NonNull InteractionOutputGroup outputGroup) throws ServiceException {

        try {
            log.trace("[setInteractionConfigTarget] Setting output group's devices as the new " +
                            "interaction config target. {}. {}. {}",
                    config, outputGroup, userInfo);

            InteractionConfig interactionConfig = interactionConfigRepo.findOne(config.getId());
            if (Objects.isNull(interactionConfig)) {
                log.info("Failed to set interaction config target devices. Config doesn't exist " +
                        "anymore. {}", config);
                throw new NotFoundException("Interaction config doesn't exist anymore");
            }

            // getDevicesCount only sets the initial capacity; the list's real size comes from the
            // interacted-device rows loaded next.
            List<String> addresses = new ArrayList<>(outputGroup.getDevicesCount());


            List<InteractedDevice> interactedDevices =
                    interactedDeviceRepo.findAllByInteractionOutputGroup(outputGroup);

            interactedDevices.forEach(interactedDevice -> addresses.add(interactedDevice.getAddress()));

            // The lookup is limited to the config's own group, so addresses of devices that have
            // since moved out of the group count as not found.
            List<Device> devices = deviceRepo.findByAddressInAndGroup(addresses, interactionConfig.getGroup());

            // The existing device collection is emptied and refilled in place rather than swapped
            // for a new one.
            interactionConfig.getDevices().clear();
            interactionConfig.getDevices().addAll(devices);

            InteractionConfig savedConfig = interactionConfigRepo.save(interactionConfig);

            log.info("Config Push preset new target devices have been set. {}", savedConfig);

            int setTargetDevicesCount = devices.size();
            // Worked example: the output group lists 10 addresses and 7 of them match devices in
            // the group, so the result reports 7 set and 3 not found.
            int notFoundDevicesCount = addresses.size() - devices.size();

            return new SetInteractionTargetDevicesResult(savedConfig, setTargetDevicesCount, notFoundDevicesCount);
        } catch (Exception ex) {
            if (ex instanceof NotFoundException) {
                throw ex;
            }

            log.warn("Failed to set interaction config target devices. {}. {}. Reason = {}", config, outputGroup,
                    ex.getMessage());
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Read-only counterpart of setInteractionConfigTarget. It splits the output group's addresses
     * into devices that exist in the owning config's group and addresses that do not, without
     * changing anything.
     */
    @Override
    @Transactional(readOnly = true, rollbackFor = ServiceException.class)
    public OutputGroupDevicesAnalyse analyzeOutputGroup(@NonNull InteractionOutputGroup outputGroup)
            throws ServiceException {

        try {
            log.trace("[analyzeOutputGroup] Analyzing interaction output group devices. {}", outputGroup);

            InteractionOutputGroup freshGroup = interactionOutputGroupRepo.findOne(outputGroup.getId());

            if (Objects.isNull(freshGroup)) {
                log.info("Failed to analyze interaction output group devices. Output group doesn't exist" +
                        " anymore. {}", outputGroup);
                // The message names the interaction config even though the missing entity here is
                // the output group.
                throw new NotFoundException("Interaction config doesn't exist anymore");
            }

            // The argument, not freshGroup, supplies the capacity hint and the interacted-device
            // lookup; freshGroup is used only to reach the config's group.
            List<String> addresses = new ArrayList<>(outputGroup.getDevicesCount());

            List<InteractedDevice> interactedDevices =
                    interactedDeviceRepo.findAllByInteractionOutputGroup(outputGroup);

            interactedDevices.forEach(interactedDevice -> addresses.add(interactedDevice.getAddress()));

            List<Device> targetDevices = deviceRepo.findByAddressInAndGroup(addresses,
                    freshGroup.getInteractionConfig().getGroup());

            List<String> targetDevicesAddresses = targetDevices.stream()
                    .map(Device::getAddress)
                    .collect(Collectors.toList());

            // Keeps the order of the addresses from the interacted devices. Each membership check
            // scans the found list, so the cost grows with the product of both sizes. Example:
            // addresses [a, b, c] with found [a, c] gives not found [b].
            List<String> notFoundDevices = addresses.stream()
                    .filter(s -> !targetDevicesAddresses.contains(s))
                    .collect(Collectors.toList());

            OutputGroupDevicesAnalyse analyse = new OutputGroupDevicesAnalyse(targetDevices, notFoundDevices);

            log.trace("[analyzeOutputGroup] Output group devices analyse has been successful");

            return analyse;
        } catch (Exception ex) {
            if (ex instanceof NotFoundException) {
                throw ex;
            }

            log.warn("Failed to analyze interaction output group devices. Reason = {}", ex.getMessage());
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Adds devices to the stored config's collection. No save call follows; the change is made on
     * the entity returned by findOne inside the transaction.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public InteractionConfig bindDevicesToInteractionConfig(@NonNull Collection<Device> devices,
                                                            @NonNull InteractionConfig config) throws ServiceException {

        try {
            log.trace("[bindDevicesToInteractionConfig] Binding {} devices to interaction config. {}. {}",
                    devices.size(), config, userInfo);

            InteractionConfig interactionConfig = interactionConfigRepo.findOne(config.getId());

            if (interactionConfig == null) {
                log.info(
                        "[bindDevicesToInteractionConfig] Failed to bind {} devices to interaction config. Config " +
                                "doesn't exist anymore. {}",
                        devices.size(),
                        config);
                throw new NotFoundException("Interaction config doesn't exist anymore");
            }

            // The logged count is the size of the argument, which can differ from how many devices
            // the collection actually gained.
            interactionConfig.getDevices().addAll(devices);

            log.info("[bindDevicesToInteractionConfig] {} devices bound to interaction config. {}. {}",
                    devices.size(),
                    config,
                    userInfo);

            eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.MODIFY, interactionConfig, InteractionConfig.class));

            return interactionConfig;
        } catch (Exception ex) {
            if (ex instanceof NotFoundException) {
                throw ex;
            }

            log.warn("Failed to bind {} devices to interaction config. {}. Reason = {}", devices.size(), config,
                    ex.getMessage());
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Removes devices from the stored config's collection. Under Collection.removeAll, devices
     * that were not bound are ignored, and an empty argument leaves the config unchanged.
     */
    @Override
    @Transactional(rollbackFor = ServiceException.class)
    public InteractionConfig unbindDevicesFromInteractionConfig(@NonNull Collection<Device> devices,
                                                                @NonNull InteractionConfig config) throws ServiceException {

        try {
            log.trace("[unbindDevicesFromInteractionConfig] Unbinding {} devices from interaction config. {}. {}",
                    devices.size(),
                    config,
                    userInfo);

            InteractionConfig interactionConfig = interactionConfigRepo.findOne(config.getId());

            if (interactionConfig == null) {
                log.info(
                        "Failed to unbind {} devices from interaction config. Config doesn't exist anymore. {}",
                        devices.size(), config);
                throw new NotFoundException("Interaction config doesn't exist anymore");
            }

            interactionConfig.getDevices().removeAll(devices);

            log.info("{} devices unbound from interaction config. {}", devices.size(), config);

            eventPublisher.publishEvent(
                    new EntityChangeEvent(EntityOperation.MODIFY, interactionConfig, InteractionConfig.class));

            return interactionConfig;
        } catch (Exception ex) {
            if (ex instanceof NotFoundException) {
                throw ex;
            }

            log.warn("Failed to unbind {} devices from interaction config. {}. Reason = {}", devices.size(), config,
                    ex.getMessage());

            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * Counts the config's devices within the current account. A null or empty search text selects
     * the unfiltered query; otherwise the text is converted by DbUtils.toSearchString first.
     */
    @Override
    public int countInteractionConfigDevices(@NonNull InteractionConfig config, String searchText) {

        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.countConfigDevices(config, userInfo.getAccount());
        } else {
            return deviceRepo.countConfigDevices(config, DbUtils.toSearchString(searchText), userInfo.getAccount());
        }
    }

    /**
     * Uses the same branching as countInteractionConfigDevices, so a count and its pages describe
     * the same result set.
     */
    @Override
    public List<Device> pageInteractionConfigDevices(@NonNull InteractionConfig config,
                                                     String searchText,
                                                     @NonNull Pageable pageable) {

        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.pageConfigDevices(config, userInfo.getAccount(), pageable);
        } else {
            return deviceRepo.pageConfigDevices(config, DbUtils.toSearchString(searchText), userInfo.getAccount(),
                    pageable);
        }
    }

    /**
     * Counts the account's devices not bound to the config, optionally filtered by search text; it
     * is paired with pageNotBoundDevicesToInteractionConfig.
     */
    @Override
    public int countNotBoundDevicesToInteractionConfig(@NonNull InteractionConfig config, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.countNotBoundDevicesToInteractionConfig(userInfo.getAccount(), config);
        } else {
            return deviceRepo.countNotBoundDevicesToInteractionConfig(userInfo.getAccount(), config,
                    DbUtils.toSearchString(searchText));
        }
    }

    /**
     * Returns the page that matches countNotBoundDevicesToInteractionConfig; the search text is
     * handled the same way.
     */
    @Override
    public List<Device> pageNotBoundDevicesToInteractionConfig(@NonNull InteractionConfig config,
                                                               String searchText,
                                                               @NonNull Pageable pageable) {
        if (searchText == null || searchText.isEmpty()) {
            return deviceRepo.pageNotBoundDevicesToInteractionConfig(userInfo.getAccount(), config, pageable);
        } else {
            return deviceRepo.pageNotBoundDevicesToInteractionConfig(userInfo.getAccount(), config,
                    DbUtils.toSearchString(searchText), pageable);
        }
    }

    /**
     * Counts interacted-device rows of one output group. Unlike the device queries, these take no
     * account argument.
     */
    @Override
    public int countInteractedDevices(@NonNull InteractionOutputGroup outputGroup, String searchText) {

        if (searchText == null || searchText.isEmpty()) {
            return interactedDeviceRepo.countInteractedDevices(outputGroup);
        } else {
            return interactedDeviceRepo.countInteractedDevices(outputGroup, DbUtils.toSearchString(searchText));
        }
    }

    /**
     * Page counterpart of countInteractedDevices with the same search branching.
     */
    @Override
    public List<InteractedDevice> pageInteractedDevices(@NonNull InteractionOutputGroup outputGroup,
                                                        String searchText,
                                                        @NonNull Pageable pageable) {

        if (searchText == null || searchText.isEmpty()) {
            return interactedDeviceRepo.pageInteractedDevices(outputGroup, pageable);
        } else {
            return interactedDeviceRepo.pageInteractedDevices(outputGroup, DbUtils.toSearchString(searchText),
                    pageable);
        }
    }

    /**
     * Counts a config's output groups, optionally filtered by search text; these queries also take
     * no account argument.
     */
    @Override
    public int countInteractionOutputGroups(@NonNull InteractionConfig config, String searchText) {

        if (searchText == null || searchText.isEmpty()) {
            return interactionOutputGroupRepo.countInteractionOutputGroups(config);
        } else {
            return interactionOutputGroupRepo.countInteractionOutputGroups(config, DbUtils.toSearchString(searchText));
        }
    }

    /**
     * Page counterpart of countInteractionOutputGroups.
     */
    @Override
    public List<InteractionOutputGroup> pageInteractionOutputGroups(@NonNull InteractionConfig config,
                                                                    String searchText,
                                                                    @NonNull Pageable pageable) {

        if (searchText == null || searchText.isEmpty()) {
            return interactionOutputGroupRepo.pageInteractionOutputGroups(config, pageable);
        } else {
            return interactionOutputGroupRepo.pageInteractionOutputGroups(config, DbUtils.toSearchString(searchText),
                    pageable);
        }
    }

    /**
     * Chooses among four repository queries depending on whether search text is given and whether
     * the except set is empty. All four are limited to the current account.
     */
    @Override
    public int countDevices(String searchText, @NonNull Set<Device> except) {

        if (searchText == null || searchText.isEmpty()) {
            if (except.isEmpty()) {
                return deviceRepo.countDevicesByTagAndByOwner(userInfo.getAccount());
            } else {
                return deviceRepo.countDevices(userInfo.getAccount(), except);
            }
        } else {
            if (except.isEmpty()) {
                return deviceRepo.countDevices(userInfo.getAccount(), DbUtils.toSearchString(searchText));
            } else {
                return deviceRepo.countDevices(userInfo.getAccount(), DbUtils.toSearchString(searchText), except);
            }
        }
    }

    /**
     * Same four-way choice as countDevices, so the total and the pages agree for any combination
     * of search text and exclusions.
     */
    @Override
    public List<Device> pageDevices(String searchText,
                                    @NonNull Set<Device> except,
                                    @NonNull Pageable pageable) {

        if (searchText == null || searchText.isEmpty()) {
            if (except.isEmpty()) {
                return deviceRepo.pageDevicesByTagAndByOwner(userInfo.getAccount(), pageable);
            } else {
                return deviceRepo.pageDevices(userInfo.getAccount(), except, pageable);
            }
        } else {
            if (except.isEmpty()) {
                return deviceRepo.pageDevices(userInfo.getAccount(), DbUtils.toSearchString(searchText), pageable);
            } else {
                return deviceRepo.pageDevices(userInfo.getAccount(), DbUtils.toSearchString(searchText),
                        except, pageable);
            }
        }
    }

    /**
     * Unlike countInteractionConfigDevices, no account is passed, so every device bound to the
     * config is counted.
     */
    @Override
    public int countInteractionConfigDevicesWithoutAccessRestrictions(@NonNull InteractionConfig config) {
        return deviceRepo.countConfigDevicesWithoutRestrictions(config);
    }

    /**
     * Handles a single stopped-interaction event as soon as it is published.
     */
    @EventListener
    public void onInteractionStoppedEvent(InteractionStoppedEvent stoppedEvent) {
        handleFinishedConfigPush(stoppedEvent);
    }

    /**
     * Unpacks a batched event and handles each InteractionStoppedEvent inside it in order; other
     * event types in the batch are skipped.
     */
    @EventListener
    public void onInteractionStoppedEvent(MassEvent event) {
        event.getEvents().stream()
                .filter(dravevanEvent -> dravevanEvent instanceof InteractionStoppedEvent)
                .forEach(dravevanEvent -> handleFinishedConfigPush((InteractionStoppedEvent)dravevanEvent));
    }

    // Stores a push history entry summarizing the output groups of the stopped interaction
    private void handleFinishedConfigPush(InteractionStoppedEvent event) {
        Iterable<InteractionOutputGroup> outputGroups = interactionOutputGroupRepo
                .findAllByInteractionConfig(event.getInteractionConfig());

        // The text has a header line such as Config push "Nightly" finished, or canceled, then a
        // blank line, then one line per output group such as Group: G1 | Devices: 5.
        StringBuilder result = new StringBuilder();
        result.append("Config push ");

        result.append("\"");
        result.append(event.getInteractionConfig().getName());
        result.append(String.format("\" %s", event.isCanceled() ? "canceled" : "finished"));
        result.append("\n");
        result.append("\n");

        outputGroups.forEach(interactionOutputGroup -> {
            result.append("Group: ");
            result.append(interactionOutputGroup.getName());
            result.append(" | ");
            result.append("Devices: ");
            result.append(interactionOutputGroup.getDevicesCount());
            result.append("\n");
        });

        PushHistoryJob pushHistoryJob = new PushHistoryJob();

        // Name and description come from the event's preset fields, while the result text uses the
        // config's name.
        pushHistoryJob.setName(event.getInteractionPresetName());
        pushHistoryJob.setDescription(event.getInteractionPresetDescription());
        pushHistoryJob.setResult(result.toString());

        // The saved instance is kept so the published event carries what the repository returned.
        pushHistoryJob = pushHistoryRepo.save(pushHistoryJob);

        eventPublisher.publishEvent(new PushHistoryJobCreatedEvent(pushHistoryJob));
    }
}
