package net.dravevan.system.bootstrap.boot;

import net.dravevan.system.bootstrap.StepException;

/**
 * Thrown by a boot step when the server is not set up yet; Boot then finishes and requests the
 * wizard instead of failing.
 */
public class WizardRequiredException extends StepException {

    public WizardRequiredException() {
        super("Wizard is required", null, null);
    }
}
