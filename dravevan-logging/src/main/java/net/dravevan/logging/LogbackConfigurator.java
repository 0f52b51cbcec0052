/*
 * apply builds the file appender with a fixed-window rolling policy and a size-based triggering
 * policy, starting each policy before attaching it. It then adds the appender to the root logger
 * at INFO. start gives every appender an encoder for the shared pattern and starts the appender
 * last. Both methods use the logger context held since construction, which also supplies the
 * variables substituted into the log path and the pattern.
 */
package net.dravevan.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.OutputStreamAppender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.OptionHelper;

import org.slf4j.Logger;

/**
 * Sets logback up in code: the rolling file dravevan.log in the logging path (dravevan.1.log ... are the older
 * files, maxFileCount files in all) and, when running as a jar, the console.
 */
public class LogbackConfigurator {

    /**
     * ${LOG_LEVEL_PATTERN} is resolved from the context each time start creates an encoder.
     */
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} ${LOG_LEVEL_PATTERN} [%t] %logger{39} : %m%n";

    private final LoggerContext context;

    public LogbackConfigurator(LoggerContext context) {
        this.context = context;
    }

    public void apply(LoggingConfig config, boolean jar) {
        // The log directory is LOG_PATH if it is defined, else logging.path, else the working
        // directory.
        String logPath = OptionHelper.substVars("${LOG_PATH:-${logging.path:-.}}", context);

        RollingFileAppender<ILoggingEvent> file = new RollingFileAppender<>();
        file.setFile(logPath + "/dravevan.log");

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(context);
        rollingPolicy.setParent(file);
        rollingPolicy.setFileNamePattern(logPath + "/dravevan.%i.log");
        rollingPolicy.setMinIndex(1);
        // The active dravevan.log counts as one of maxFileCount, so rolled files use indexes 1 to
        // maxFileCount - 1. The default count of 9 gives dravevan.log plus dravevan.1.log to
        // dravevan.8.log.
        rollingPolicy.setMaxIndex(config.getMaxFileCount() - 1);
        rollingPolicy.start();
        file.setRollingPolicy(rollingPolicy);

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setContext(context);
        // maxFileSize is in megabytes: the default 50 becomes the size string 50MB.
        triggeringPolicy.setMaxFileSize(FileSize.valueOf(config.getMaxFileSize() + "MB"));
        triggeringPolicy.start();
        file.setTriggeringPolicy(triggeringPolicy);

        ch.qos.logback.classic.Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.INFO);
        root.addAppender(start(file, "FILE"));
        // The file appender is always added; the console appender only for a jar run.
        if (jar) {
            root.addAppender(start(new ConsoleAppender<>(), "CONSOLE"));
        }
    }

    private OutputStreamAppender<ILoggingEvent> start(OutputStreamAppender<ILoggingEvent> appender, String name) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern(OptionHelper.substVars(PATTERN, context));
        encoder.start();
        appender.setContext(context);
        appender.setName(name);
        appender.setEncoder(encoder);
        // The appender starts only after its context, name and already-started encoder are set.
        appender.start();
        return appender;
    }
}
