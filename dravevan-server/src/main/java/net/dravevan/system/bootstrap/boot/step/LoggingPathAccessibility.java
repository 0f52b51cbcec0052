/*
 * Bootstrap step that succeeds when the static hasAccess flag of ConfigurableLogbackLoggingSystem
 * is set. Otherwise it fails with LOGGING_PATH_ACCESSIBILITY, logs the value of the logging.path
 * property and throws a StepException built around a new IOException.
 */
package net.dravevan.system.bootstrap.boot.step;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import net.dravevan.logging.ConfigurableLogbackLoggingSystem;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

@RequiredArgsConstructor
public class LoggingPathAccessibility extends Step {

    private static final Logger log = LoggerFactory.getLogger(LoggingPathAccessibility.class);

    private final ApplicationContext appContext;

    @Override
    public String getStepNameI18Key() {
        return "Checking logging directory accessibility";
    }

    @Override
    public void run() throws StepException {
        log.info("Checking logging subsystem");

        // The step only reads a flag that is set elsewhere. It does not try to create or write the
        // logging directory itself.
        if (ConfigurableLogbackLoggingSystem.hasAccess) {
            setStepSucceed();
            return;
        }

        setStepFailed(ErrorCode.LOGGING_PATH_ACCESSIBILITY);

        String msg = "Cannot create logging directory";

        log.error("{} '{}'", msg, this.getLoggingPath());

        throw new StepException(msg, new IOException(msg), ErrorCode.LOGGING_PATH_ACCESSIBILITY);
    }

    public String getLoggingPath() {
        // Returns null when logging.path cannot be resolved in the Spring environment, and the
        // error log above then prints null as the path.
        return this.appContext.getEnvironment().getProperty("logging.path");
    }

}
