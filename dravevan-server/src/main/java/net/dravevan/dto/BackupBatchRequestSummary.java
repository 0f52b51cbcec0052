package net.dravevan.dto;

/**
 * Summary of a sent backup batch request; devices not yet discovered are sent for discovery first.
 */
public class BackupBatchRequestSummary extends DiscoveryBatchRequestSummary {
    private final int sentForDiscovery;

    public BackupBatchRequestSummary(int sent, int discoveryDuplicity, int backupDuplicity, int disabledConnectors,
                                     int sentForDiscovery, int unManaged) {
        super(sent, discoveryDuplicity, backupDuplicity, disabledConnectors, unManaged);
        this.sentForDiscovery = sentForDiscovery;
    }

    public int getSentForDiscovery() {
        return this.sentForDiscovery;
    }

    @Override
    public String toString() {
        return super.toString() + ", sentForDiscovery: " + this.sentForDiscovery;
    }
}
