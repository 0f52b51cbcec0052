/*
 * Wizard step that writes the database configuration from the wizard's data storage to the
 * properties file.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.file.PropertiesException;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavingDatabaseConfig extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(SavingDatabaseConfig.class);
    private final FileSystemProperties properties;

    @Override
    public String getStepNameI18Key() {
        return "Saving database configuration";
    }

    @Override
    public void doRun() throws StepException {

        log.info("Saving database configuration into properties file");
        try {
            this.properties.saveDatabaseConfig(this.getDataStorage()
                    .getDatabaseConfig());

        } catch (PropertiesException e) {

            log.warn("Failed to save database configuration into properties file. Reason = {}",
                    e.getMessage());

            // A PropertiesException marks the step failed and is rethrown as a StepException with
            // the same message and error code. WizardStep.run then does not start the next step.
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        this.setStepSucceed();
    }

    public SavingDatabaseConfig(FileSystemProperties properties) {
        this.properties = properties;
    }

}
