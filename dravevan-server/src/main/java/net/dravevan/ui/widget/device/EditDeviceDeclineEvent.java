package net.dravevan.ui.widget.device;

import java.util.EventObject;

/**
 * Event of the device edit popup being closed without changes.
 */
public class EditDeviceDeclineEvent extends EventObject {

    EditDeviceDeclineEvent(Object source) {
        super(source);
    }
}
