/*
 * Wizard step that tests a database connection using the configuration held in the wizard's data
 * storage. A DatabaseException marks the step failed and is rethrown as a StepException with the
 * same message and error code, which stops the chain.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseConnectionCheck extends WizardStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConnectionCheck.class);

    private final Database database;

    public DatabaseConnectionCheck(Database database) {
        this.database = database;
    }

    @Override
    public String getStepNameI18Key() {
        return "Connecting to the database";
    }

    @Override
    void doRun() throws StepException {

        try {
            log.info("Testing database connection");
            DatabaseConfig config = this.getDataStorage()
                    .getDatabaseConfig();

            this.database.testDatabaseConnection(config);

            // Success is set only after the test call returns without throwing.
            this.setStepSucceed();
            log.info("Database connection test passed");
        } catch (DatabaseException e) {
            log.warn("Database connection test failed. Reason = {}", e.getMessage());
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }

}
