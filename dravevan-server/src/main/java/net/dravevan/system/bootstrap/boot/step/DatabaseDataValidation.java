/*
 * Bootstrap step that asks the Database to validate its stored data. On success it stores the
 * returned Group in the step context under "group", where InternalInitialization and
 * LicenseKeyValidation read it.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.schema.Group;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DatabaseDataValidation extends Step {

    private static final Logger log = LoggerFactory.getLogger(DatabaseDataValidation.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Validating database data";
    }

    @Override
    public void run() throws StepException {
        Group group;

        log.info("Validating database data integrity");
        try {
            group = database.validateData();
        } catch (DatabaseException e) {
            log.error("Failed to validate database data. Reason = '{}'", e.getMessage());
            setStepFailed(e);

            throw new StepException(e.getMessage(), e, null);
        }

        // The group goes into the context only after validation returns normally, so later steps
        // that read "group" get the group produced by validateData.
        getContext().put("group", group);
        setStepSucceed();
    }

}
