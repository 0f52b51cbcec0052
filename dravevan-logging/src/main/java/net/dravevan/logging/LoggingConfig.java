package net.dravevan.logging;

/**
 * Size of one log file in MB and the number of log files kept.
 */
public class LoggingConfig {

    private final int maxFileSize;
    private final int maxFileCount;

    public LoggingConfig() {
        this(50, 9);
    }

    public LoggingConfig(int maxFileSize, int maxFileCount) {
        this.maxFileSize = maxFileSize;
        this.maxFileCount = maxFileCount;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    @Override
    public String toString() {
        return "LoggingConfig(maxFileSize=" + maxFileSize + ", maxFileCount=" + maxFileCount + ")";
    }
}
