package net.dravevan.ui.widget.device;

import java.util.EventObject;

import net.dravevan.schema.Device;

/**
 * Event carrying the edited device with its new address, description and owner name.
 */
public class EditDeviceConfirmEvent extends EventObject {

    private final Device device;

    private final String newAddress;

    /**
     * Null leaves the description unchanged.
     */
    private final String newDscr;

    private final String ownerName;

    /**
     * Package-private, so only widgets in this package create the event.
     */
    EditDeviceConfirmEvent(Object source, Device device, String newAddress, String newDscr, String ownerName) {
        super(source);

        this.device = device;
        this.newAddress = newAddress;
        this.newDscr = newDscr;
        this.ownerName = ownerName;
    }

    public Device getDevice() {
        return device;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public String getNewDscr() {
        return newDscr;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
