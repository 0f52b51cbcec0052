/*
 * An event that carries a group of edited devices and one flag per setting (schedule, device
 * credentials, enable password, managed state, owner). Each flag says whether that setting should
 * be applied to every device in the group. ownerName is paired with updateOwner. Values are set
 * only by the constructor and exposed only through getters.
 */
package net.dravevan.ui.widget.device;

import java.util.Collection;
import java.util.EventObject;

import net.dravevan.schema.Device;

/**
 * Event carrying the edited devices and which of their settings should be updated.
 */
public class EditMultipleDevicesConfirmEvent extends EventObject {

    private final Collection<Device> devices;

    private boolean updateSchedule;

    private boolean updateDeviceCredentials;

    private boolean updateEnablePassword;

    private boolean updateManage;

    /**
     * Meaningful only together with updateOwner, which says whether this owner should be applied.
     */
    private String ownerName;

    private boolean updateOwner;

    /**
     * Package-private, so only classes in this package can raise the event; the collection is
     * stored as given, without a copy.
     */
    EditMultipleDevicesConfirmEvent(Object source,
                                    Collection<Device> devices,
                                    boolean updateSchedule,
                                    boolean updateDeviceCredentials,
                                    boolean updateEnablePassword,
                                    boolean updateManage,
                                    String ownerName,
                                    boolean updateOwner) {
        super(source);

        this.devices = devices;
        this.updateSchedule = updateSchedule;
        this.updateDeviceCredentials = updateDeviceCredentials;
        this.updateEnablePassword = updateEnablePassword;
        this.updateManage = updateManage;
        this.ownerName = ownerName;
        this.updateOwner = updateOwner;
    }

    public Collection<Device> getDevices() {
        return devices;
    }

    public boolean isUpdateSchedule() {
        return updateSchedule;
    }

    public boolean isUpdateDeviceCredentials() {
        return updateDeviceCredentials;
    }

    public boolean isUpdateEnablePassword() {
        return updateEnablePassword;
    }

    public boolean isUpdateManage() {
        return updateManage;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public boolean isUpdateOwner() {
        return updateOwner;
    }
}
