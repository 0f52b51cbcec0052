/*
 * Wizard step that creates or updates the database tables and then connects, both using the
 * configuration from the wizard's data storage.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseUpdate extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseUpdate.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Creating / updating database tables";
    }

    @Override
    public void doRun() throws StepException {

        try {
            DatabaseConfig config = this.getDataStorage()
                    .getDatabaseConfig();

            log.info("Connecting and creating / updating database tables ({})", config.getType());
            // Tables are updated before connecting; if update throws, connect is skipped.
            this.database.update(config);
            this.database.connect(config);
        } catch (DatabaseException e) {
            log.warn("Failed to connect and create / update database. Reason = {}",
                    e.getMessage());
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        // Reached only when both calls succeed. A failure in either one marks the step failed and
        // becomes a StepException with the same message and error code.
        this.setStepSucceed();
    }

    public DatabaseUpdate(Database database) {
        this.database = database;
    }

}
