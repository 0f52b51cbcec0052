/*
 * Properties exception for logging settings that keeps the raw file count and file size text as
 * given, so a handler can report the offending values through the getters.
 */
package net.dravevan.business.file;

public class MalformedLoggingConfigException extends PropertiesException {

    private String loggingFileCount;
    private String loggingFileSize;

    public MalformedLoggingConfigException(String message,
                                           String loggingFileCount,
                                           String loggingFileSize) {

        super(message);
        this.loggingFileCount = loggingFileCount;
        this.loggingFileSize = loggingFileSize;
    }

    public String getLoggingFileCount() {

        return loggingFileCount;
    }

    public String getLoggingFileSize() {

        return loggingFileSize;
    }
}
