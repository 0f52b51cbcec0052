/*
 * Wizard step that fills the database with default entities built from the wizard's data storage,
 * then keeps the returned group for later steps.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.schema.Group;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopulatingDefaultData extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(PopulatingDefaultData.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Populating the database with initial data";
    }

    @Override
    public void doRun() throws StepException {
        log.info("No data found. Populating database with default data");

        try {
            Group group = this.database.initializeDefaultEntities(getDataStorage());
            // The key "group" matches the key InternalInitialization reads from the shared
            // context.
            this.getContext().put("group", group);
        } catch (DatabaseException e) {
            log.warn("Failed to populate default data. Reason = {}",
                    e.getMessage());

            // On failure nothing is put in the context. The step is marked failed and rethrown as
            // a StepException with the same message and error code.
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }

    public PopulatingDefaultData(Database database) {
        this.database = database;
    }

}
