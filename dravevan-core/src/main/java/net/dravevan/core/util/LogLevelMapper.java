/*
 * Converts between Logback levels and the API's LogLevel enum in both directions, covering only
 * TRACE and INFO; any other level maps to null rather than throwing. A null argument to either
 * method throws a NullPointerException, from the field access in one and from the enum switch in
 * the other.
 */
package net.dravevan.core.util;

import ch.qos.logback.classic.Level;

import software.pritanor.core_api.data.LogLevel;

public class LogLevelMapper {

    public static LogLevel getLogLevel(Level level) {
        LogLevel logLevel = null;
        switch(level.levelStr) {
            case "TRACE":
                logLevel = LogLevel.TRACE;
                break;
            case "INFO":
                logLevel = LogLevel.INFO;
                break;
            default:
                break;
        }
        return logLevel;
    }

    public static Level getLevel(LogLevel logLevel) {
        Level level = null;
        switch(logLevel) {
            case TRACE:
                level = Level.TRACE;
                break;
            case INFO:
                level = Level.INFO;
                break;
            default:
                break;
        }
        return level;
    }
}
