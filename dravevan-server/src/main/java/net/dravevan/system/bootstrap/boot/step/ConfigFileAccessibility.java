/*
 * Bootstrap step that checks the config file can be set up by calling init on the file-system
 * properties. On success the step is marked succeeded. A properties error is recorded on the step
 * and rethrown as a StepException with the same message, cause and error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.file.PropertiesException;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class ConfigFileAccessibility extends Step {

    private static final Logger log = LoggerFactory.getLogger(ConfigFileAccessibility.class);

    private final FileSystemProperties fileSystemProperties;

    @Override
    public String getStepNameI18Key() {
        return "Checking config file accessibility";
    }

    @Override
    public void run() throws StepException {
        log.debug("Checking config file");

        try {
            fileSystemProperties.init();
        } catch (PropertiesException e) {
            log.error("Could not create config file '{}', check permissions or path availability", fileSystemProperties.getPath());
            // The failure is stored on the step before throwing, so the step's own state shows the
            // error even though the exception also leaves the method.
            setStepFailed(e);

            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }

    public String getPath() {
        return fileSystemProperties.getPath();
    }
}
