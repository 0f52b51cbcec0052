/*
 * Immutable set of five counters for one sent discovery batch request: entries sent, discovery
 * duplicates, backup duplicates, disabled connectors and unmanaged entries. Values are fixed by
 * the constructor and read through getters, and the two duplicate counters are also reported as
 * one sum.
 */
package net.dravevan.dto;

/**
 * Summary of a sent discovery batch request.
 */
public class DiscoveryBatchRequestSummary {
    private final int sent;
    private final int discoveryDuplicity;
    private final int backupDuplicity;
    private final int disabledConnectors;
    private final int unManaged;

    /**
     * Adds both duplicate kinds, so 3 discovery and 2 backup duplicates give 5; plain int addition
     * wraps past Integer.MAX_VALUE.
     */
    public int getDuplicityCount() {
        return this.discoveryDuplicity + this.backupDuplicity;
    }

    /**
     * All-zero summary for when nothing was sent; its getDuplicityCount is 0.
     */
    public static DiscoveryBatchRequestSummary emptySummary() {
        return new DiscoveryBatchRequestSummary(0, 0, 0, 0, 0);
    }

    @Override
    public String toString() {
        // Same sum as getDuplicityCount, printed ahead of its two parts.
        int d = this.discoveryDuplicity + this.backupDuplicity;
        return "Processing: " + this.sent + ", duplicity: " + d + " [ discovery " + this.discoveryDuplicity + " , backup " + this.backupDuplicity + " ], disabledConnectors: " + this.disabledConnectors + " , unManaged: " + this.unManaged;
    }

    public DiscoveryBatchRequestSummary(int sent, int discoveryDuplicity, int backupDuplicity, int disabledConnectors, int unManaged) {
        this.sent = sent;
        this.discoveryDuplicity = discoveryDuplicity;
        this.backupDuplicity = backupDuplicity;
        this.disabledConnectors = disabledConnectors;
        this.unManaged = unManaged;
    }

    public int getSent() {
        return this.sent;
    }

    public int getDiscoveryDuplicity() {
        return this.discoveryDuplicity;
    }

    public int getBackupDuplicity() {
        return this.backupDuplicity;
    }

    public int getDisabledConnectors() {
        return this.disabledConnectors;
    }

    public int getUnManaged() {
        return this.unManaged;
    }
}
