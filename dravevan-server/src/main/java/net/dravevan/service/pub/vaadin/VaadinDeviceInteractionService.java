package net.dravevan.service.pub.vaadin;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.dto.OutputGroupDevicesAnalyse;
import net.dravevan.dto.SetInteractionTargetDevicesResult;
import net.dravevan.schema.Device;
import net.dravevan.schema.Group;
import net.dravevan.schema.InteractedDevice;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.schema.InteractionOutputGroup;
import net.dravevan.service.PublicService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

public interface VaadinDeviceInteractionService extends PublicService {

    /**
     * Any ServiceException rolls back the whole creation, including the link to the group.
     */
    @Transactional(rollbackFor = ServiceException.class)
    InteractionConfig createInteractionConfig(@NonNull InteractionConfig interactionConfig, @NonNull Group group) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    InteractionConfig updateInteractionConfig(@NonNull InteractionConfig interactionConfig) throws ServiceException;

    @Transactional(rollbackFor = ServiceException.class)
    void removeInteractionConfig(@NonNull InteractionConfig interactionConfig) throws ServiceException;

    @Transactional
    InteractionConfig cloneInteractionConfig(@NonNull InteractionConfig interactionConfig, @NonNull String newName) throws ServiceException;

    @Transactional
    InteractionConfig cloneInteractionConfig(@NonNull InteractionConfig interactionConfig, InteractionOutputGroup outputGroup, @NonNull String newName) throws ServiceException;

    Set<InteractionConfig> getInteractionConfigs(@NonNull Group group);

    /**
     * Runs interaction described by given config
     *
     * @param interactionConfig Interaction config
     */
    @Transactional
    void runInteraction(@NonNull InteractionConfig interactionConfig);

    /**
     * Runs interaction for output group
     *
     * @param outputGroup Output group
     */
    @Transactional
    void runInteraction(@NonNull InteractionOutputGroup outputGroup);

    /**
     * Stop execution of interaction described by given config
     *
     * @param interactionConfig Interaction config
     */
    @Transactional
    void stopInteraction(@NonNull InteractionConfig interactionConfig);

    @Transactional
    SetInteractionTargetDevicesResult setInteractionConfigTarget(@NonNull InteractionConfig interactionConfig, @NonNull InteractionOutputGroup outputGroup) throws ServiceException;

    /**
     * Analyzes output group and returns its analyse
     *
     * @param outputGroup Output group where should be analyse created
     * @return Output group analyse
     */
    @Transactional(readOnly = true)
    OutputGroupDevicesAnalyse analyzeOutputGroup(@NonNull InteractionOutputGroup outputGroup) throws ServiceException;

    /**
     * A ServiceException rolls back every binding made in this call, so devices are never left
     * partly bound.
     */
    @Transactional(rollbackFor = ServiceException.class)
    InteractionConfig bindDevicesToInteractionConfig(@NonNull Collection<Device> devices, @NonNull InteractionConfig interactionConfig) throws ServiceException;

    /**
     * Same all-or-nothing rollback as binding: a ServiceException undoes every unbinding made in
     * this call.
     */
    @Transactional(rollbackFor = ServiceException.class)
    InteractionConfig unbindDevicesFromInteractionConfig(@NonNull Collection<Device> devices, @NonNull InteractionConfig interactionConfig) throws ServiceException;

    /**
     * Pair with pageInteractionConfigDevices using the same config and search, so the total
     * matches the pages.
     */
    int countInteractionConfigDevices(@NonNull InteractionConfig interactionConfig, String search);

    List<Device> pageInteractionConfigDevices(@NonNull InteractionConfig interactionConfig, String search, @NonNull Pageable pageRequest);

    int countNotBoundDevicesToInteractionConfig(@NonNull InteractionConfig interactionConfig, String search);

    List<Device> pageNotBoundDevicesToInteractionConfig(@NonNull InteractionConfig interactionConfig, String search, @NonNull Pageable pageRequest);

    int countInteractedDevices(@NonNull InteractionOutputGroup outputGroup, String search);

    List<InteractedDevice> pageInteractedDevices(@NonNull InteractionOutputGroup outputGroup, String search, @NonNull Pageable pageRequest);

    int countInteractionOutputGroups(@NonNull InteractionConfig interactionConfig, String searchText);

    List<InteractionOutputGroup> pageInteractionOutputGroups(@NonNull InteractionConfig interactionConfig, String search, @NonNull Pageable pageRequest);

    /**
     * Use the same search and exclude set as pageDevices, otherwise the count and the pages
     * disagree.
     */
    int countDevices(String search, @NonNull Set<Device> excludeDevices);

    /**
     * Find devices and paginate, excluding any devices that are present on exclude devices list.
     *
     * @param excludeDevices Devices not to return/include in result.
     * @return Paginated list of devices considering include search param and excluding all devices present in
     * excludeDevices
     */
    List<Device> pageDevices(String search, @NonNull Set<Device> excludeDevices, @NonNull Pageable pageRequest);

    /**
     * Get count of interaction config devices where device access restriction is not resolved.
     *
     * @param interactionConfig InteractionConfig for which we want to get information.
     * @return count of devices.
     */
    int countInteractionConfigDevicesWithoutAccessRestrictions(@NonNull InteractionConfig interactionConfig);

}
