/*
 * Event with no data that the wizard publishes once the whole step chain succeeds; it is also a
 * StateChangeEvent.
 */
package net.dravevan.system.bootstrap.wizard.event;

import net.dravevan.system.state.StateChangeEvent;

public class WizardFinishedEvent extends WizardEvent implements StateChangeEvent {

    public WizardFinishedEvent() {
    }

    @Override
    public String toString() {
        return "WizardFinishedEvent{" + '}';
    }

}
