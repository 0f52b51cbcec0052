/*
 * Bootstrap step that takes the DatabaseConfig stored under "db-config" in the step context and
 * asks the Database to test a connection with it. Any DatabaseException is wrapped in a
 * StepException with the same error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DatabaseConnectionCheck extends Step {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConnectionCheck.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Connecting to the database";
    }

    @Override
    public void run() throws StepException {
        // Relies on an earlier step, such as DatabaseConfigValidation, having put the config into
        // the context. The cast assumes that key holds a DatabaseConfig.
        DatabaseConfig databaseConfig = (DatabaseConfig) getContext().get("db-config");

        try {
            log.info("Testing database connection");
            database.testDatabaseConnection(databaseConfig);
            setStepSucceed();
            log.info("Database connection test passed");
        } catch (DatabaseException e) {
            log.error("Database '{}' connection test failed. Reason = '{}'", databaseConfig, e.getMessage());
            setStepFailed(e);

            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }
}
