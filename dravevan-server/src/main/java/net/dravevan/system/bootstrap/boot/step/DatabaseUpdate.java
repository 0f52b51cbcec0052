/*
 * Bootstrap step that brings the database schema up to date and then connects, both times using
 * the DatabaseConfig read from the step context under "db-config". A DatabaseException from either
 * call fails the step with that exception's error code.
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
public class DatabaseUpdate extends Step {

    private static final Logger log = LoggerFactory.getLogger(DatabaseUpdate.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Updating database";
    }

    @Override
    public void run() throws StepException {
        DatabaseConfig databaseConfig = (DatabaseConfig) getContext().get("db-config");

        log.info("Connecting to database ({}, {})", databaseConfig.getType(), databaseConfig.getUrl());

        try {
            log.info("Updating database schema");
            // The schema update runs before connect, so a connection is opened only after the
            // update has finished. If update throws, connect is never attempted.
            database.update(databaseConfig);
            log.info("Database schema updated successfully");
            database.connect(databaseConfig);
        } catch (DatabaseException e) {
            log.error("Failed to update database schema. Reason = '{}'", e.getMessage());
            setStepFailed(e);

            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }

}
