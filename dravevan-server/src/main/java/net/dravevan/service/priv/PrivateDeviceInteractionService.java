/*
 * Declares management of interaction configs within a group: create, update, remove and clone
 * them, bind or unbind devices, start or stop runs, and read back output groups and the devices
 * each run touched. Count and page methods come in pairs that take the same config or output group
 * and search text. A paged view calls both with identical arguments so the total matches the
 * pages.
 */
package net.dravevan.service.priv;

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
import net.dravevan.service.PrivateService;
import net.dravevan.service.ServiceException;

import org.springframework.data.domain.Pageable;

public interface PrivateDeviceInteractionService extends PrivateService {

    InteractionConfig createInteractionConfig(@NonNull InteractionConfig interactionConfig, @NonNull Group group) throws ServiceException;

    InteractionConfig updateInteractionConfig(@NonNull InteractionConfig interactionConfig) throws ServiceException;

    void removeInteractionConfig(@NonNull InteractionConfig interactionConfig) throws ServiceException;

    InteractionConfig cloneInteractionConfig(@NonNull InteractionConfig interactionConfig, @NonNull String name) throws ServiceException;

    InteractionConfig cloneInteractionConfig(@NonNull InteractionConfig originalInteractionConfig, InteractionOutputGroup output, @NonNull String name) throws ServiceException;

    Set<InteractionConfig> getInteractionConfigs(@NonNull Group group);

    /**
     * A run can start from a config or from an output group, but stopInteraction accepts only a
     * config.
     */
    void runInteraction(@NonNull InteractionConfig interactionConfig);

    void runInteraction(@NonNull InteractionOutputGroup interactionOutputGroup);

    void stopInteraction(@NonNull InteractionConfig interactionConfig);

    /**
     * Returns a result object rather than void, so the outcome of retargeting goes back to the
     * caller. Failures are raised as ServiceException.
     */
    SetInteractionTargetDevicesResult setInteractionConfigTarget(@NonNull InteractionConfig interactionConfig, @NonNull InteractionOutputGroup interactionOutputGroup) throws ServiceException;

    OutputGroupDevicesAnalyse analyzeOutputGroup(@NonNull InteractionOutputGroup interactionOutputGroup) throws ServiceException;

    /**
     * Binding and unbinding each take a whole collection of devices and return an
     * InteractionConfig, so the caller gets a config value back after the change.
     */
    InteractionConfig bindDevicesToInteractionConfig(@NonNull Collection<Device> devices, @NonNull InteractionConfig interactionConfig) throws ServiceException;

    InteractionConfig unbindDevicesFromInteractionConfig(@NonNull Collection<Device> devices, @NonNull InteractionConfig interactionConfig) throws ServiceException;

    int countInteractionConfigDevices(@NonNull InteractionConfig interactionConfig, String searchText);

    List<Device> pageInteractionConfigDevices(@NonNull InteractionConfig interactionConfig, String searchText, @NonNull Pageable pageable);

    int countNotBoundDevicesToInteractionConfig(@NonNull InteractionConfig interactionConfig, String searchText);

    List<Device> pageNotBoundDevicesToInteractionConfig(@NonNull InteractionConfig interactionConfig, String searchText, @NonNull Pageable pageable);

    int countInteractedDevices(@NonNull InteractionOutputGroup interactionOutputGroup, String searchText);

    List<InteractedDevice> pageInteractedDevices(@NonNull InteractionOutputGroup interactionOutputGroup, String searchText, @NonNull Pageable pageable);

    int countInteractionOutputGroups(@NonNull InteractionConfig interactionConfig, String searchText);

    List<InteractionOutputGroup> pageInteractionOutputGroups(@NonNull InteractionConfig interactionConfig, String searchText, @NonNull Pageable pageable);

    /**
     * These count and page over the device set passed in, not over a stored config or output
     * group.
     */
    int countDevices(String searchText, @NonNull Set<Device> devices1);

    List<Device> pageDevices(String searchText, @NonNull Set<Device> devices1, @NonNull Pageable pageable);

    /**
     * Unlike the other count methods, this one takes no search text.
     */
    int countInteractionConfigDevicesWithoutAccessRestrictions(@NonNull InteractionConfig interactionConfig);

}
