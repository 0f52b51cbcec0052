/*
 * Starts ConfigurableLogbackLoggingSystem the way Spring Boot would, with a temporary log
 * directory and a properties file, then checks which old files remain and what reaches
 * dravevan.log. The first test sets a file count of 3 and a size of 1, expects an old file beyond
 * the count to be deleted, and checks a per-logger level change. The second sets a count of 1 and
 * checks that logging still reaches the file.
 */
package net.dravevan.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.springframework.boot.logging.LoggingInitializationContext;
import org.springframework.mock.env.MockEnvironment;

public class ConfigurableLogbackLoggingSystemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logsToConfiguredFileAtConfiguredLevelAndDropsSurplusOldFiles() throws Exception {
        File logDir = folder.newFolder("log");
        File properties = folder.newFile("dravevan.properties");
        // A count of 3 means dravevan.log, dravevan.1.log and dravevan.2.log, so the pre-created
        // dravevan.2.log must survive and dravevan.3.log must be deleted at start.
        Files.write(properties.toPath(), "logging.file.count=3\nlogging.file.size=1\n".getBytes(StandardCharsets.UTF_8));
        File kept = new File(logDir, "dravevan.2.log");
        File surplus = new File(logDir, "dravevan.3.log");
        assertTrue(kept.createNewFile() && surplus.createNewFile());

        ConfigurableLogbackLoggingSystem system = start(logDir, properties);

        assertTrue(kept.exists());
        assertFalse(surplus.exists());

        system.setLoggerLevel("net.dravevan.test", Level.DEBUG);
        assertEquals(Level.DEBUG, system.getLoggerLevel("net.dravevan.test"));
        LoggerFactory.getLogger("net.dravevan.test").debug("device r1 backed up");
        // Only net.dravevan.test was lowered to DEBUG, so this debug message on a sibling logger
        // must not reach the file.
        LoggerFactory.getLogger("net.dravevan.other").debug("not logged");

        String log = new String(Files.readAllBytes(new File(logDir, "dravevan.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("DEBUG") && log.contains("device r1 backed up"));
        assertFalse(log.contains("not logged"));
    }

    @Test
    public void startsWithAFileCountOfOneAndShortNamesInTheLogDirectory() throws Exception {
        File logDir = folder.newFolder("log");
        File properties = folder.newFile("dravevan.properties");
        Files.write(properties.toPath(), "logging.file.count=1\n".getBytes(StandardCharsets.UTF_8));
        File kept = new File(logDir, "dravevan.8.log");
        // Besides an old rolled file, the directory holds a db subdirectory. With a count of 1 the
        // test still expects dravevan.8.log to remain.
        assertTrue(kept.createNewFile() && new File(logDir, "db").mkdir());

        ConfigurableLogbackLoggingSystem system = start(logDir, properties);

        assertTrue(kept.exists());
        LoggerFactory.getLogger("net.dravevan.test").info("device r1 backed up");
        String log = new String(Files.readAllBytes(new File(logDir, "dravevan.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("device r1 backed up"));
        // Releases the logging system after the check. start also calls cleanUp before
        // initializing, so the tests do not depend on their order.
        system.cleanUp();
    }

    /**
     * Starts the logging system as Spring Boot does, with logging.path and the program's properties file.
     */
    private ConfigurableLogbackLoggingSystem start(File logDir, File properties) {
        MockEnvironment env = new MockEnvironment()
                .withProperty("logging.path", logDir.getPath())
                .withProperty("dravevan.server.file.path", properties.getPath());
        // set by Spring Boot from logging.path before the logging system starts
        System.setProperty("LOG_PATH", logDir.getPath());

        ConfigurableLogbackLoggingSystem system = new ConfigurableLogbackLoggingSystem(getClass().getClassLoader());
        // the logging system initializes only once per logger context
        system.cleanUp();
        system.beforeInitialize();
        // Passes no configuration location and no log file, leaving the environment's logging.path
        // and dravevan.server.file.path and the LOG_PATH property to supply the settings.
        system.initialize(new LoggingInitializationContext(env), null, null);
        return system;
    }
}
