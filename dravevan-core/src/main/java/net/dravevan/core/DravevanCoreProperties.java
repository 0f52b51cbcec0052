package net.dravevan.core;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from keys under dravevan.core, for example dravevan.core.ping-timeout or
 * dravevan.core.backup-pool-core-size. Binding goes through the public setters, so a field without
 * one would never be filled.
 */
@ConfigurationProperties("dravevan.core")
public class DravevanCoreProperties {

    /**
     * A key absent from the environment leaves its field at the Java default: false, 0 or null.
     */
    private boolean echoSsh;
    private boolean echoTelnet;
    private String cliTerminalType;
    private int cliTerminalWidth;
    private int cliTerminalHeight;

    private int pingTimeout;
    private int dnsTimeout;
    private int interConnectionDelay;
    private int connectTimeout;

    private int maxBackupTimeout;
    private int cliExpectTimeout;

    /**
     * These values go straight into the discovery executor. Core size must be 0 or more. Max size
     * must be at least 1 and not below the core size, otherwise startup fails. Example: core 4,
     * max 8, queue 100. The first 4 tasks start threads, the next 100 wait in the queue, and the
     * next 4 start extra threads. The 109th concurrent submitter then blocks.
     */
    private int discoveryPoolCoreSize;
    private int discoveryPoolMaxSize;
    /**
     * 0 means no waiting room, so every task is handed to a thread directly. A positive value caps
     * how many tasks may wait.
     */
    private int discoveryPoolQueueCapacity;
    /**
     * Must be above 0, because core threads are allowed to time out. A value of 0 makes executor
     * initialization throw.
     */
    private int discoveryPoolKeepAliveSeconds;

    /**
     * The same rules and arithmetic as the discovery pool settings apply here.
     */
    private int backupPoolCoreSize;
    private int backupPoolMaxSize;
    private int backupPoolQueueCapacity;
    private int backupPoolKeepAliveSeconds;

    private int scanPoolCoreSize;
    private int scanPoolMaxSize;
    private int scanPoolQueueCapacity;
    private int scanPoolKeepAliveSeconds;

    /**
     * The same rules and arithmetic as the discovery pool settings apply here.
     */
    private int interactPoolCoreSize;
    private int interactPoolMaxSize;
    private int interactPoolQueueCapacity;
    private int interactPoolKeepAliveSeconds;

    public boolean isEchoSsh() {
        return echoSsh;
    }

    public boolean isEchoTelnet() {
        return echoTelnet;
    }

    public String getCliTerminalType() {
        return cliTerminalType;
    }

    public int getCliTerminalWidth() {
        return cliTerminalWidth;
    }

    public int getCliTerminalHeight() {
        return cliTerminalHeight;
    }

    public int getPingTimeout() {
        return pingTimeout;
    }

    public int getDnsTimeout() {
        return dnsTimeout;
    }

    public int getInterConnectionDelay() {
        return interConnectionDelay;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getMaxBackupTimeout() {
        return maxBackupTimeout;
    }

    public int getCliExpectTimeout() {
        return cliExpectTimeout;
    }

    public int getDiscoveryPoolCoreSize() {
        return discoveryPoolCoreSize;
    }

    public int getDiscoveryPoolMaxSize() {
        return discoveryPoolMaxSize;
    }

    public int getDiscoveryPoolQueueCapacity() {
        return discoveryPoolQueueCapacity;
    }

    public int getDiscoveryPoolKeepAliveSeconds() {
        return discoveryPoolKeepAliveSeconds;
    }

    public int getBackupPoolCoreSize() {
        return backupPoolCoreSize;
    }

    public int getBackupPoolMaxSize() {
        return backupPoolMaxSize;
    }

    public int getBackupPoolQueueCapacity() {
        return backupPoolQueueCapacity;
    }

    public int getBackupPoolKeepAliveSeconds() {
        return backupPoolKeepAliveSeconds;
    }

    public int getScanPoolCoreSize() {
        return scanPoolCoreSize;
    }

    public int getScanPoolMaxSize() {
        return scanPoolMaxSize;
    }

    public int getScanPoolQueueCapacity() {
        return scanPoolQueueCapacity;
    }

    public int getScanPoolKeepAliveSeconds() {
        return scanPoolKeepAliveSeconds;
    }

    public int getInteractPoolCoreSize() {
        return interactPoolCoreSize;
    }

    public int getInteractPoolMaxSize() {
        return interactPoolMaxSize;
    }

    public int getInteractPoolQueueCapacity() {
        return interactPoolQueueCapacity;
    }

    public int getInteractPoolKeepAliveSeconds() {
        return interactPoolKeepAliveSeconds;
    }

    /**
     * Pool values are read only when each executor bean is created, so changing them afterwards
     * does not resize a running pool.
     */
    public void setEchoSsh(boolean echoSsh) {
        this.echoSsh = echoSsh;
    }

    public void setEchoTelnet(boolean echoTelnet) {
        this.echoTelnet = echoTelnet;
    }

    public void setCliTerminalType(String cliTerminalType) {
        this.cliTerminalType = cliTerminalType;
    }

    public void setCliTerminalWidth(int cliTerminalWidth) {
        this.cliTerminalWidth = cliTerminalWidth;
    }

    public void setCliTerminalHeight(int cliTerminalHeight) {
        this.cliTerminalHeight = cliTerminalHeight;
    }

    public void setPingTimeout(int pingTimeout) {
        this.pingTimeout = pingTimeout;
    }

    public void setDnsTimeout(int dnsTimeout) {
        this.dnsTimeout = dnsTimeout;
    }

    public void setInterConnectionDelay(int interConnectionDelay) {
        this.interConnectionDelay = interConnectionDelay;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setMaxBackupTimeout(int maxBackupTimeout) {
        this.maxBackupTimeout = maxBackupTimeout;
    }

    public void setCliExpectTimeout(int cliExpectTimeout) {
        this.cliExpectTimeout = cliExpectTimeout;
    }

    public void setDiscoveryPoolCoreSize(int discoveryPoolCoreSize) {
        this.discoveryPoolCoreSize = discoveryPoolCoreSize;
    }

    public void setDiscoveryPoolMaxSize(int discoveryPoolMaxSize) {
        this.discoveryPoolMaxSize = discoveryPoolMaxSize;
    }

    public void setDiscoveryPoolQueueCapacity(int discoveryPoolQueueCapacity) {
        this.discoveryPoolQueueCapacity = discoveryPoolQueueCapacity;
    }

    public void setDiscoveryPoolKeepAliveSeconds(int discoveryPoolKeepAliveSeconds) {
        this.discoveryPoolKeepAliveSeconds = discoveryPoolKeepAliveSeconds;
    }

    public void setBackupPoolCoreSize(int backupPoolCoreSize) {
        this.backupPoolCoreSize = backupPoolCoreSize;
    }

    public void setBackupPoolMaxSize(int backupPoolMaxSize) {
        this.backupPoolMaxSize = backupPoolMaxSize;
    }

    public void setBackupPoolQueueCapacity(int backupPoolQueueCapacity) {
        this.backupPoolQueueCapacity = backupPoolQueueCapacity;
    }

    public void setBackupPoolKeepAliveSeconds(int backupPoolKeepAliveSeconds) {
        this.backupPoolKeepAliveSeconds = backupPoolKeepAliveSeconds;
    }

    public void setScanPoolCoreSize(int scanPoolCoreSize) {
        this.scanPoolCoreSize = scanPoolCoreSize;
    }

    public void setScanPoolMaxSize(int scanPoolMaxSize) {
        this.scanPoolMaxSize = scanPoolMaxSize;
    }

    public void setScanPoolQueueCapacity(int scanPoolQueueCapacity) {
        this.scanPoolQueueCapacity = scanPoolQueueCapacity;
    }

    public void setScanPoolKeepAliveSeconds(int scanPoolKeepAliveSeconds) {
        this.scanPoolKeepAliveSeconds = scanPoolKeepAliveSeconds;
    }

    public void setInteractPoolCoreSize(int interactPoolCoreSize) {
        this.interactPoolCoreSize = interactPoolCoreSize;
    }

    public void setInteractPoolMaxSize(int interactPoolMaxSize) {
        this.interactPoolMaxSize = interactPoolMaxSize;
    }

    public void setInteractPoolQueueCapacity(int interactPoolQueueCapacity) {
        this.interactPoolQueueCapacity = interactPoolQueueCapacity;
    }

    public void setInteractPoolKeepAliveSeconds(int interactPoolKeepAliveSeconds) {
        this.interactPoolKeepAliveSeconds = interactPoolKeepAliveSeconds;
    }
}
