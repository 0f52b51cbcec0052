/*
 * Forwards every device-interaction operation from the Vaadin user interface to the
 * PrivateDeviceInteractionService held in a final field, and returns its result or exception
 * unchanged. The methods that create, update, remove, clone, run, stop, set a target, analyse,
 * bind or unbind first write one log entry naming the user from userInfo, then delegate. Getters,
 * counts and pages delegate without logging. The Lombok builder rejects a null private service
 * when it builds the object. userInfo must be set before any logging method runs, because each one
 * calls getUsername on it. Parameters marked @NonNull are checked by Lombok, which throws
 * NullPointerException before anything is logged or forwarded.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.dto.OutputGroupDevicesAnalyse;
import net.dravevan.dto.SetInteractionTargetDevicesResult;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.InteractedDevice;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.service.ServiceException;
import net.dravevan.service.priv.PrivateDeviceInteractionService;
import net.dravevan.service.pub.vaadin.VaadinDeviceInteractionService;
import net.dravevan.ui.DravevanUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

/**
 * <b>VaadinDeviceInteractionServiceImpl</b> is an implementation of the service interface
 * {@link VaadinDeviceInteractionService}. It logs the actions of the user described by {@link #userInfo}
 * and delegates each call to the {@link PrivateDeviceInteractionService}.
 */
@Slf4j
@Builder
public class VaadinDeviceInteractionServiceImpl implements VaadinDeviceInteractionService {

    /**
     *  Object with information about user currently logged in the application
     */
    @Autowired
    DravevanUser userInfo;

    /**
     *  Instance of PrivateDeviceInteractionService that is used to communicate with entities.
     */
    @NonNull
    private final PrivateDeviceInteractionService privateDeviceInteractionService;


    /**
     * The entry is written before delegation, so a create that then fails with ServiceException
     * still leaves a 'creating' line. The config and group are rendered through their toString.
     */
    @Override
    public InteractionConfig createInteractionConfig(@NonNull final InteractionConfig config, @NonNull final Group group) throws ServiceException {

        log.info("User '{}' creating new '{}'", userInfo.getUsername(), config);
        return this.privateDeviceInteractionService.createInteractionConfig(config, group);
    }


    /**
     * Logs the config as it is passed in, before the private service applies the update, and
     * returns that service's result unchanged.
     */
    @Override
    public InteractionConfig updateInteractionConfig(@NonNull final InteractionConfig config) throws ServiceException {

        log.info("User '{}' updating '{}'", userInfo.getUsername(), config);
        return this.privateDeviceInteractionService.updateInteractionConfig(config);
    }



    /**
     * Nothing is returned, so a failed removal shows only as the ServiceException passed up from
     * the private service.
     */
    @Override
    public void removeInteractionConfig(@NonNull final InteractionConfig config) throws ServiceException {

        log.info("User '{}' deleting '{}'", userInfo.getUsername(), config);
        this.privateDeviceInteractionService.removeInteractionConfig(config);
    }


    /**
     * Only the source config and the new name are forwarded. The overload below also passes an
     * output group.
     */
    @Override
    public InteractionConfig cloneInteractionConfig(@NonNull final InteractionConfig config, @NonNull final String generatedCloneName) throws ServiceException {
        log.info("User '{}' making interaction config clone with name '{}' from '{}'", userInfo.getUsername(),
                generatedCloneName, config);
        return this.privateDeviceInteractionService.cloneInteractionConfig(config, generatedCloneName);
    }

    @Override
    public InteractionConfig cloneInteractionConfig(@NonNull final InteractionConfig config, final InteractionOutputGroup outputGroup, @NonNull final String generatedCloneName) throws ServiceException {
        log.info("User '{}' making interaction config clone with name '{}' from '{}' and with output '{}'", userInfo.getUsername(),
                generatedCloneName, config, outputGroup);
        return this.privateDeviceInteractionService.cloneInteractionConfig(config, outputGroup, generatedCloneName);
    }

    /**
     * A read-only lookup, so no user action is logged, and the set comes straight from the private
     * service.
     */
    @Override
    public Set<InteractionConfig> getInteractionConfigs(@NonNull final Group group) {
        return this.privateDeviceInteractionService.getInteractionConfigs(group);
    }

    /**
     * Both runInteraction overloads use the same message text and differ only in whether a config
     * or an output group is printed. Neither returns a value or declares ServiceException, so only
     * unchecked exceptions can pass out of them.
     */
    @Override
    public void runInteraction(@NonNull final InteractionConfig config) {
        log.info("User '{}' trigger interaction operation with '{}'", userInfo.getUsername(), config);
        this.privateDeviceInteractionService.runInteraction(config);
    }

    /**
     * Same flow as the config overload, but keyed on an output group instead of a config.
     */
    @Override
    public void runInteraction(@NonNull final InteractionOutputGroup outputGroup) {
        log.info("User '{}' trigger interaction operation with '{}'", userInfo.getUsername(), outputGroup);
        this.privateDeviceInteractionService.runInteraction(outputGroup);
    }

    /**
     * Mirrors runInteraction for a config: it logs, delegates and returns nothing.
     */
    @Override
    public void stopInteraction(@NonNull final InteractionConfig config) {
        log.info("User '{}' stopping interaction operation for '{}'", userInfo.getUsername(), config);
        this.privateDeviceInteractionService.stopInteraction(config);
    }

    /**
     * The log names the target group before the config, the reverse of the argument order. The
     * result object comes from the private service unchanged.
     */
    @Override
    public SetInteractionTargetDevicesResult setInteractionConfigTarget(@NonNull final InteractionConfig config, @NonNull final InteractionOutputGroup outputGroup) throws ServiceException {
        log.info("User '{}' setting target group '{}' for '{}'", userInfo.getUsername(), outputGroup, config);
        return privateDeviceInteractionService.setInteractionConfigTarget(config, outputGroup);
    }

    /**
     * This read is logged with the user name, unlike the count and page methods in this class.
     */
    @Override
    public OutputGroupDevicesAnalyse analyzeOutputGroup(@NonNull final InteractionOutputGroup outputGroup) throws ServiceException {
        log.info("User '{}' analyzing '{}'", userInfo.getUsername(), outputGroup);
        return this.privateDeviceInteractionService.analyzeOutputGroup(outputGroup);
    }

    /**
     * With debug enabled the entry includes the whole device collection; otherwise it includes
     * only the size, so binding 3 devices at info level logs just '3'. Only one of the two log
     * calls is made, and devices.size() is evaluated in either branch.
     */
    @Override
    public InteractionConfig bindDevicesToInteractionConfig(@NonNull final Collection<Device> devices, @NonNull final InteractionConfig config) throws ServiceException {
        if(log.isDebugEnabled()) {
            log.debug("User '{}' binding to '{}' '{}' device(s) : '{}'", userInfo.getUsername(), config, devices.size(), devices);
        } else {
            log.info("User '{}' binding to '{}' '{}' device(s)", userInfo.getUsername(), config, devices.size());
        }
        return this.privateDeviceInteractionService.bindDevicesToInteractionConfig(devices, config);
    }

    /**
     * Uses the same logging scheme as binding: the full device list only when debug is enabled,
     * the size alone otherwise.
     */
    @Override
    public InteractionConfig unbindDevicesFromInteractionConfig(@NonNull final Collection<Device> devices, @NonNull final InteractionConfig config) throws ServiceException {
        if(log.isDebugEnabled()) {
            log.debug("User '{}' un-binding from '{}' '{}' device(s) : '{}'", userInfo.getUsername(), config, devices.size(), devices);
        } else {
            log.info("User '{}' un-binding from '{}' '{}' device(s)", userInfo.getUsername(), config, devices.size());
        }
        return this.privateDeviceInteractionService.unbindDevicesFromInteractionConfig(devices, config);
    }

    /**
     * Count and page methods come in pairs over the same arguments: the count returns an int total
     * and the page method returns the slice chosen by a Pageable. searchText has no null check and
     * is passed on as given.
     */
    @Override
    public int countInteractionConfigDevices(@NonNull final InteractionConfig config, final String searchText) {
        return this.privateDeviceInteractionService.countInteractionConfigDevices(config, searchText);
    }

    @Override
    public List<Device> pageInteractionConfigDevices(@NonNull final InteractionConfig config, final String searchText, @NonNull final Pageable pageable) {
        return this.privateDeviceInteractionService.pageInteractionConfigDevices(config, searchText, pageable);
    }

    /**
     * The pair for devices not bound to the config. Like every count/page pair here, it logs
     * nothing.
     */
    @Override
    public int countNotBoundDevicesToInteractionConfig(@NonNull final InteractionConfig config, final String searchText) {
        return this.privateDeviceInteractionService.countNotBoundDevicesToInteractionConfig(config, searchText);
    }

    @Override
    public List<Device> pageNotBoundDevicesToInteractionConfig(@NonNull final InteractionConfig config, final String searchText, @NonNull final Pageable pageable) {
        return this.privateDeviceInteractionService.pageNotBoundDevicesToInteractionConfig(config, searchText, pageable);
    }

    /**
     * Takes an output group rather than a config, and pages InteractedDevice records instead of
     * Device.
     */
    @Override
    public int countInteractedDevices(@NonNull final InteractionOutputGroup outputGroup, final String searchText) {
        return this.privateDeviceInteractionService.countInteractedDevices(outputGroup, searchText);
    }

    @Override
    public List<InteractedDevice> pageInteractedDevices(@NonNull final InteractionOutputGroup outputGroup, final String searchText, @NonNull final Pageable pageable) {
        return this.privateDeviceInteractionService.pageInteractedDevices(outputGroup, searchText, pageable);
    }

    /**
     * Counts and pages the output groups of a config with the same searchText filter.
     */
    @Override
    public int countInteractionOutputGroups(@NonNull final InteractionConfig config, final String searchText) {
        return this.privateDeviceInteractionService.countInteractionOutputGroups(config, searchText);
    }

    @Override
    public List<InteractionOutputGroup> pageInteractionOutputGroups(@NonNull final InteractionConfig config, final String searchText, @NonNull final Pageable pageable) {
        return this.privateDeviceInteractionService.pageInteractionOutputGroups(config, searchText, pageable);
    }

    /**
     * except is checked as non-null, so a caller with nothing to exclude must pass an empty set.
     * searchText may be null.
     */
    @Override
    public int countDevices(final String searchText, @NonNull final Set<Device> except) {
        return this.privateDeviceInteractionService.countDevices(searchText, except);
    }

    @Override
    public List<Device> pageDevices(final String searchText, @NonNull final Set<Device> except, @NonNull final Pageable pageable) {
        return this.privateDeviceInteractionService.pageDevices(searchText, except, pageable);
    }

    /**
     * Takes no search text and has no page counterpart. The count comes straight from the private
     * service.
     */
    @Override
    public int countInteractionConfigDevicesWithoutAccessRestrictions(@NonNull final InteractionConfig config) {
        return this.privateDeviceInteractionService.countInteractionConfigDevicesWithoutAccessRestrictions(config);
    }

}
