/*
 * Holds four counts for a device backup request: accepted, refused, sent for discovery and
 * unmanaged. The counts are boxed Integers set through DeviceBackupResultBuilder, so any count the
 * caller skips stays null rather than 0. Nothing here checks the counts against each other or
 * against a total.
 */
package net.dravevan.rest.data.api;

public class DeviceBackupResult {
    private Integer accepted;
    private Integer refused;
    private Integer sentForDiscovery;
    private Integer unManaged;

    /**
     * Takes the counts in the order accepted, refused, sentForDiscovery, unManaged. build() passes
     * them in that same order, so adding or reordering a count means changing both places.
     */
    DeviceBackupResult(Integer accepted, Integer refused, Integer sentForDiscovery, Integer unManaged) {
        this.accepted = accepted;
        this.refused = refused;
        this.sentForDiscovery = sentForDiscovery;
        this.unManaged = unManaged;
    }

    public static DeviceBackupResultBuilder builder() {
        return new DeviceBackupResultBuilder();
    }

    public Integer getAccepted() {
        return this.accepted;
    }

    public Integer getRefused() {
        return this.refused;
    }

    public Integer getSentForDiscovery() {
        return this.sentForDiscovery;
    }

    public Integer getUnManaged() {
        return this.unManaged;
    }

    /**
     * Each setter replaces one count and returns this for chaining. Calling a setter twice keeps
     * only the last value; for example, accepted(2) then accepted(5) builds with 5.
     */
    public static class DeviceBackupResultBuilder {
        private Integer accepted;
        private Integer refused;
        private Integer sentForDiscovery;
        private Integer unManaged;

        DeviceBackupResultBuilder() {
        }

        public DeviceBackupResultBuilder accepted(Integer accepted) {
            this.accepted = accepted;
            return this;
        }

        public DeviceBackupResultBuilder refused(Integer refused) {
            this.refused = refused;
            return this;
        }

        public DeviceBackupResultBuilder sentForDiscovery(Integer sentForDiscovery) {
            this.sentForDiscovery = sentForDiscovery;
            return this;
        }

        public DeviceBackupResultBuilder unManaged(Integer unManaged) {
            this.unManaged = unManaged;
            return this;
        }

        public DeviceBackupResult build() {
            return new DeviceBackupResult(this.accepted, this.refused, this.sentForDiscovery, this.unManaged);
        }

        public String toString() {
            return "DeviceBackupResult.DeviceBackupResultBuilder(accepted=" + this.accepted + ", refused=" + this.refused + ", sentForDiscovery=" + this.sentForDiscovery + ", unManaged=" + this.unManaged + ")";
        }
    }
}
