/*
 * Published by the boot chain when it stops without an error. The flag is true when a step
 * required the wizard and false when every step ran. It also implements the state-change event
 * interface.
 */
package net.dravevan.system.bootstrap.boot.event;

import net.dravevan.system.state.StateChangeEvent;

public class BootFinishEvent extends BootEvent implements StateChangeEvent {

    private final boolean wizardRequired;

    public BootFinishEvent(boolean wizardRequired) {
        this.wizardRequired = wizardRequired;
    }

    @Override
    public String toString() {
        return "BootFinishEvent{" +
                "wizardRequired=" + wizardRequired +
                '}';
    }

    public boolean isWizardRequired() {
        return wizardRequired;
    }
}
