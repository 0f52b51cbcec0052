/*
 * Holds three counts for a device discovery request: accepted, refused and unManaged. They are
 * boxed Integers built through DeviceDiscoveryResultBuilder. It has the same shape as
 * DeviceBackupResult without the sentForDiscovery count, and an unset count stays null.
 */
package net.dravevan.rest.data.api;

public class DeviceDiscoveryResult {
    private Integer accepted;
    private Integer refused;
    private Integer unManaged;

    DeviceDiscoveryResult(Integer accepted, Integer refused, Integer unManaged) {
        this.accepted = accepted;
        this.refused = refused;
        this.unManaged = unManaged;
    }

    public static DeviceDiscoveryResultBuilder builder() {
        return new DeviceDiscoveryResultBuilder();
    }

    public Integer getAccepted() {
        return this.accepted;
    }

    public Integer getRefused() {
        return this.refused;
    }

    public Integer getUnManaged() {
        return this.unManaged;
    }

    /**
     * Each setter replaces one count and returns this. build() can run repeatedly, and each call
     * makes a new result with the current values, so the builder is reusable.
     */
    public static class DeviceDiscoveryResultBuilder {
        private Integer accepted;
        private Integer refused;
        private Integer unManaged;

        DeviceDiscoveryResultBuilder() {
        }

        public DeviceDiscoveryResultBuilder accepted(Integer accepted) {
            this.accepted = accepted;
            return this;
        }

        public DeviceDiscoveryResultBuilder refused(Integer refused) {
            this.refused = refused;
            return this;
        }

        public DeviceDiscoveryResultBuilder unManaged(Integer unManaged) {
            this.unManaged = unManaged;
            return this;
        }

        public DeviceDiscoveryResult build() {
            return new DeviceDiscoveryResult(this.accepted, this.refused, this.unManaged);
        }

        public String toString() {
            return "DeviceDiscoveryResult.DeviceDiscoveryResultBuilder(accepted=" + this.accepted + ", refused=" + this.refused + ", unManaged=" + this.unManaged + ")";
        }
    }
}
