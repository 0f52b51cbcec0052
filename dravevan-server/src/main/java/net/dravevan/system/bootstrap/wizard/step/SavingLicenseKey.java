/*
 * Wizard step that writes the license key from the wizard's data storage to the properties file.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.file.PropertiesException;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavingLicenseKey extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(SavingLicenseKey.class);

    private final FileSystemProperties properties;

    @Override
    public String getStepNameI18Key() {
        return "Saving license key into config file";
    }

    @Override
    public void doRun() throws StepException {
        try {
            this.properties.saveLicenseKey(this.getDataStorage()
                    .getLicenseKey());
        } catch (PropertiesException e) {
            // The log line omits the reason, but the StepException below carries the message and
            // the error code.
            log.warn("Failed to save license key into properties file");
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        this.setStepSucceed();
    }

    public SavingLicenseKey(FileSystemProperties properties) {
        this.properties = properties;
    }

}
