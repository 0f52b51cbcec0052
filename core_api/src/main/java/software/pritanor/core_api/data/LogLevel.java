/*
 * The two log levels the core can be switched to and report.
 */
package software.pritanor.core_api.data;

public enum LogLevel {
    INFO,
    TRACE
}
