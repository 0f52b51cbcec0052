package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.unsorted.event.DravevanEvent;

public abstract class WizardEvent extends DravevanEvent {

    /**
     * Package-private, so only event classes in this package extend it. Wizard events are not
     * tied to a user.
     */
    WizardEvent() {
        this.setIgnoreUserInfo(true);
    }
}
