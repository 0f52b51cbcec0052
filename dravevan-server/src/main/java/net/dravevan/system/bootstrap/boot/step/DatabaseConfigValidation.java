/*
 * Bootstrap step that reads the database configuration from the file-system properties and stores
 * it in the shared step context under the key "db-config". The connection, update and
 * encryption-key steps read it from there. A malformed config becomes a StepException with the
 * original error code, and a missing config ends bootstrap by asking for the setup wizard.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.file.MalformedDbConfigException;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.WizardRequiredException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DatabaseConfigValidation extends Step {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConfigValidation.class);

    private final FileSystemProperties fileSystemProperties;

    @Override
    public String getStepNameI18Key() {
        return "Loading config file";
    }

    @Override
    public void run() throws StepException {
        DatabaseConfig config;

        log.debug("Validating config file");

        try {
            config = fileSystemProperties.getDatabaseConfig();
        } catch (MalformedDbConfigException e) {
            log.error("Config file validation failed. Reason = '{}'", e.getMessage());
            setStepFailed(e);

            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        // A null config means there is no config to load. Throwing WizardRequiredException here
        // leaves without calling setStepSucceed or setStepFailed, and nothing is put into the
        // context.
        if (config == null) {
            log.info("Config file not found, wizard is required, bootstrap finished");
            throw new WizardRequiredException();
        }

        getContext().put("db-config", config);

        setStepSucceed();
    }

}
