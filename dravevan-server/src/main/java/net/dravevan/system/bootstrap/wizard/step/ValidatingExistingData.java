/*
 * Wizard step that checks the configured encryption key against the existing database, then
 * validates the stored data and keeps the group it returns.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.schema.Group;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatingExistingData extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(ValidatingExistingData.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Validating database encryption key and data integrity";
    }

    @Override
    public void doRun() throws StepException {
        try {
            log.info("Validating DB encryption key");
            // The key is checked first. If it throws, validateData is skipped and no "group" entry
            // is added to the shared context.
            this.database.validateEncryptionKey(this.getDataStorage()
                    .getDatabaseConfig()
                    .getEncryptionKey());
            log.info("Validating existing data in DB");
            Group group = this.database.validateData();
            // Later steps such as InternalInitialization read this entry.
            this.getContext().put("group", group);
        } catch (DatabaseException e) {
            log.warn("Failed to validate data. Reason = {}", e.getMessage());
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        this.setStepSucceed();
    }

    public ValidatingExistingData(Database database) {
        this.database = database;
    }

}
