/*
 * Replaces Spring Boot's default Logback setup with rotation settings read from a properties file.
 * initialize first probes the logging directory by creating and deleting a test file, and only if
 * that works loads the file size and count from the file named by dravevan.server.file.path.
 * loadDefaults then calls configure, which stops the Logback context, drops rotated files beyond
 * the new count and applies the settings through LogbackConfigurator. The static hasAccess flag
 * carries the probe result from initialize to loadDefaults, so initialize must run first.
 */
package net.dravevan.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.jul.LevelChangePropagator;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.StaticLoggerBinder;
import org.springframework.boot.logging.LogFile;
import org.springframework.boot.logging.LoggingInitializationContext;
import org.springframework.boot.logging.logback.LogbackLoggingSystem;
import org.springframework.core.env.Environment;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.util.Assert;

public class ConfigurableLogbackLoggingSystem extends LogbackLoggingSystem {

    private static final Logger log = LoggerFactory.getLogger(ConfigurableLogbackLoggingSystem.class);

    private Environment env;
    /**
     * Public and static, so every instance and any outside caller shares one value; initialize
     * overwrites it on each run.
     */
    public static boolean hasAccess = false;
    private LoggingConfig loggingConfig;

    public ConfigurableLogbackLoggingSystem(ClassLoader classLoader, Environment env) {
        super(classLoader);
        this.env = env;
    }

    /**
     * With this constructor env stays null until initialize supplies it, so configure and
     * deleteLogs must not run before initialize.
     */
    public ConfigurableLogbackLoggingSystem(ClassLoader classLoader) {
        super(classLoader);
    }

    /**
     * Change logging configuration, config attribute must not be null or some of the values might be invalid.
     * @param config {@link LoggingConfig}
     */
    public void configure(net.dravevan.logging.LoggingConfig config) {
        // Each Assert throws IllegalArgumentException before the context is touched, so a count of
        // 1 or a size of 0 leaves the running logging unchanged.
        Assert.notNull(config, "Config must not be null");
        Assert.isTrue(config.getMaxFileCount() > 1, "File count must be at least 2");
        Assert.isTrue(config.getMaxFileSize() > 0, "File size must be positive");

        LoggerContext context = getLoggerContext();
        stopAndReset(context);
        // The pattern falls back from logging.pattern.level to the LOG_LEVEL_PATTERN property and
        // then to %5p.
        context.putProperty("LOG_LEVEL_PATTERN", this.env.resolvePlaceholders("${logging.pattern.level:${LOG_LEVEL_PATTERN:%5p}}"));
        // Surplus rotated files are removed before the new appenders start, while the stopped
        // context is not writing to them.
        deleteLogs(context, config.getMaxFileCount());
        new LogbackConfigurator(context).apply(config, env.acceptsProfiles("jar"));
    }

    private void deleteLogs(LoggerContext context, int index) {
        // Holding the context's configuration lock keeps this cleanup from overlapping other
        // configuration of the same context.
        synchronized (context.getConfigurationLock()) {
            File logDir = new File(this.env.getProperty("logging.path"));
            if (!logDir.canWrite())
                return;

            File[] files = logDir.listFiles();

            if (files == null || files.length == 0)
                return;

            for (File f : files) {
                try {
                    // Reads the single character five places from the end as the rotation index:
                    // for "app.3.log" that is '3', so with a count of 3 the file is deleted. A
                    // name like "app.log" yields 'p', and names shorter than five characters
                    // throw, so both are skipped by the catch.
                    if (Integer.parseInt(String.valueOf(f.getName().charAt(f.getName().length() - 5))) >= index)
                        f.delete();
                } catch (NumberFormatException | StringIndexOutOfBoundsException ignore) {
                }
            }
        }
    }

    @Override
    public void initialize(LoggingInitializationContext initializationContext, String configLocation, LogFile logFile) {
        this.env = initializationContext.getEnvironment();

        File loggingDir = new File(this.env.getProperty("logging.path"));
        // The assignment stores the probe result in the static field as well as testing it; on
        // failure loggingConfig stays null.
        if (hasAccess = checkAccess(loggingDir, env.acceptsProfiles("win"))) {
            this.loggingConfig = loadConfigFromFile(new File(env.getProperty("dravevan.server.file.path")));
        }

        super.initialize(initializationContext, configLocation, logFile);
    }

    /**
     * On the win profile the parent of logging.path is probed instead. mkdir creates only the last
     * directory level, and the finally removes the probe file whether or not creation succeeded.
     */
    private boolean checkAccess(File loggingDir, boolean win) {
        boolean hasAccess = false;
        if (win) {
            loggingDir = loggingDir.getParentFile();
        }
        if (loggingDir.exists() || loggingDir.mkdir()) {
            File testFile = new File(loggingDir, "testFile.log");
            try {
                hasAccess = testFile.createNewFile();
            } catch (IOException e) {
                hasAccess = false;
            } finally {
                testFile.delete();
            }
        }

        return hasAccess;
    }

    @Override
    protected void loadDefaults(LoggingInitializationContext initializationContext, LogFile logFile) {
        // Without access the defaults are skipped entirely, so no file configuration is applied.
        if (!hasAccess) {
            return;
        }
        configure(loggingConfig);
    }

    private LoggingConfig loadConfigFromFile(File propertyFile) {
        ResourcePropertySource propertySource = null;

        try {
            propertySource = new ResourcePropertySource(new FileSystemResource(propertyFile));
        } catch (IOException e) {
            return new LoggingConfig();
        }

        int fileSize = loadProperty(propertySource, "logging.file.size", 50);
        // Sizes below 1 and counts below 2 fall back to the defaults, 50 for size and 9 for count.
        fileSize = fileSize < 1 ? 50 : fileSize;

        int fileCount = loadProperty(propertySource, "logging.file.count", 9);
        fileCount = fileCount < 2 ? 9 : fileCount;

        return new LoggingConfig(fileSize, fileCount);
    }

    /**
     * A missing key or a value that is not an integer keeps the default; for "abc" with default 50
     * the result is 50.
     */
    private int loadProperty(ResourcePropertySource propertySource, String key, int defaultValue) {
        int result = defaultValue;

        Object fileSizeValue = propertySource.getProperty(key);
        if (fileSizeValue != null) {
            try {
                result = Integer.valueOf(fileSizeValue.toString());
            } catch (NumberFormatException ignored) {
            }
        }

        return result;
    }

    private LoggerContext getLoggerContext() {
        // The cast throws ClassCastException if SLF4J is bound to something other than Logback.
        return (LoggerContext) StaticLoggerBinder.getSingleton().getLoggerFactory();
    }

    private void stopAndReset(LoggerContext loggerContext) {
        loggerContext.stop();
        loggerContext.getStatusManager().clear();
        // The propagator mirrors Logback level changes into java.util.logging and, with reset
        // enabled, resets JUL levels so bridged loggers follow Logback.
        if (isBridgeHandlerAvailable()) {
            addLevelChangePropagator(loggerContext);
        }
    }

    private void addLevelChangePropagator(LoggerContext loggerContext) {
        LevelChangePropagator levelChangePropagator = new LevelChangePropagator();
        levelChangePropagator.setResetJUL(true);
        levelChangePropagator.setContext(loggerContext);
        loggerContext.addListener(levelChangePropagator);
    }

    public void setLoggerLevel(String loggerName, Level level) {
        getLoggerContext().getLogger(loggerName).setLevel(level);
    }

    public Level getLoggerLevel(String loggerName) {
        // Returns the effective level, so a logger with no level of its own reports the one
        // inherited from its nearest ancestor.
        return getLoggerContext().getLogger(loggerName).getEffectiveLevel();
    }
}
