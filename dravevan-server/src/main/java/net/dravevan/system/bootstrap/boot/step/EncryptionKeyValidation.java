/*
 * Bootstrap step that checks the database encryption key. If the group repository holds no groups,
 * bootstrap ends by asking for the setup wizard. Otherwise the key from "db-config" is set as the
 * StringCryptor password and then validated by the Database. A DatabaseException becomes a
 * StepException with the same error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.data.crypto.StringCryptor;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.WizardRequiredException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class EncryptionKeyValidation extends Step {

    private static final Logger log = LoggerFactory.getLogger(EncryptionKeyValidation.class);

    private final Database database;
    private final GroupRepository groupRepo;

    @Override
    public String getStepNameI18Key() {
        return "Checking database encryption key";
    }

    @Override
    public void run() throws StepException {
        // The group count is checked before the config is read, so an empty repository ends
        // bootstrap even when a database config is present.
        if (groupRepo.count() == 0) {
            log.info("Group not found, wizard is required, bootstrap finished");
            throw new WizardRequiredException();
        }

        log.info("Validating database encryption key");

        DatabaseConfig databaseConfig = (DatabaseConfig) getContext().get("db-config");

        try {
            // The password is set on StringCryptor before validateEncryptionKey runs. This method
            // does not reset it if the validation then throws.
            StringCryptor.setEncryptionPassword(databaseConfig.getEncryptionKey());
            database.validateEncryptionKey(databaseConfig.getEncryptionKey());
        } catch (DatabaseException e) {
            log.error("Failed to validation database encryption key. Reason = '{}'", e.getMessage());
            setStepFailed(e);

            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }

}
