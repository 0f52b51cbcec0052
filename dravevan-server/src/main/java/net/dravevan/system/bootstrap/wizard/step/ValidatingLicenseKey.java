/*
 * Wizard step that validates the license key from the wizard's data storage through the licensing
 * client.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatingLicenseKey extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(ValidatingLicenseKey.class);

    private final LicensingClient licensingClient;

    @Override
    public String getStepNameI18Key() {
        return "Validating license key";
    }

    @Override
    public void doRun() throws StepException {
        log.info("Validating license key");
        try {
            this.licensingClient.validateLicenseKey(this.getDataStorage()
                    .getLicenseKey(),
                    false);
        } catch (LicensingException e) {
            log.warn("License key validation failed. Reason = {}",
                    e.getMessage());

            // A LicensingException marks the step failed and is rethrown as a StepException with
            // the same message and error code, which ends the chain.
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        this.setStepSucceed();
    }

    public ValidatingLicenseKey(LicensingClient licensingClient) {
        this.licensingClient = licensingClient;
    }

}
