/*
 * Records the counters of one finished batch, with the job type it ran and the next job type. The
 * predicates combine originalJobType with these counters so a listener can ask whether a discovery
 * or backup batch had any success or any failure. Because success and failure are tested
 * separately, one batch can report both. The failure count is not stored but derived from the
 * failedDevices list.
 */
package net.dravevan.business.core.event;

import java.util.List;

import net.dravevan.schema.Device;
import net.dravevan.schema.JobType;
import net.dravevan.unsorted.event.DravevanEvent;

public class BatchExecutionFinishedEvent extends DravevanEvent {
    private final int totalSent;
    private final int notReceived;
    private final int cancelled;
    private final int replaced;
    private final int succeed;
    /**
     * Must be non-null: getFailed, isFailedDiscovery and isFailedBackup call size() on it, and the
     * constructor stores whatever it is given without a check.
     */
    private List<Device> failedDevices;
    private final int orphaned;
    private final int reSent;
    private final int unManaged;
    private final JobType originalJobType;
    private final JobType nextJobType;

    public BatchExecutionFinishedEvent(int totalSent, int notReceived, int cancelled, int replaced, int succeed, List<Device> failedDevices, int orphaned, int reSent, int unManaged,
                                          JobType originalJobType, JobType nextJobType) {
        this.totalSent = totalSent;
        this.notReceived = notReceived;
        this.cancelled = cancelled;
        this.replaced = replaced;
        this.succeed = succeed;
        this.failedDevices = failedDevices;
        this.orphaned = orphaned;
        this.reSent = reSent;
        this.unManaged = unManaged;
        this.originalJobType = originalJobType;
        this.nextJobType = nextJobType;
        // Sets the ignore-user-info flag, as the scan and interaction events in this package also
        // do.
        setIgnoreUserInfo(true);
    }

    /**
     * True only for a DISCOVERY batch with at least one success; succeed=3 with notReceived=2
     * gives true here and also true from isFailedDiscovery.
     */
    public boolean isSuccessfulDiscovery(){
        return JobType.DISCOVERY.equals(originalJobType) && succeed > 0;
    }

    /**
     * A DISCOVERY batch counts as failed when any job was not received or any device failed; the
     * cancelled, replaced, orphaned, reSent and unManaged counters play no part.
     */
    public boolean isFailedDiscovery(){
        return JobType.DISCOVERY.equals(originalJobType) && (notReceived > 0 || failedDevices.size() > 0);
    }

    /**
     * Same rule as isSuccessfulDiscovery, but for a BACKUP batch; any other job type gives false.
     */
    public boolean isSuccessfulBackup(){
        return JobType.BACKUP.equals(originalJobType) && succeed > 0;
    }

    /**
     * Same failure rule as isFailedDiscovery, applied to a BACKUP batch.
     */
    public boolean isFailedBackup(){
        return JobType.BACKUP.equals(originalJobType) && (notReceived > 0 || failedDevices.size() > 0);
    }

    /**
     * Derived from the list size, so it always agrees with getFailedDevices.
     */
    public int getFailed(){
        return failedDevices.size();
    }

    @java.lang.SuppressWarnings("all")
    public int getTotalSent() {
        return this.totalSent;
    }

    @java.lang.SuppressWarnings("all")
    public int getNotReceived() {
        return this.notReceived;
    }

    @java.lang.SuppressWarnings("all")
    public int getCancelled() {
        return this.cancelled;
    }

    @java.lang.SuppressWarnings("all")
    public int getReplaced() {
        return this.replaced;
    }

    @java.lang.SuppressWarnings("all")
    public int getSucceed() {
        return this.succeed;
    }

    @java.lang.SuppressWarnings("all")
    public List<Device> getFailedDevices() {
        return this.failedDevices;
    }

    @java.lang.SuppressWarnings("all")
    public int getOrphaned() {
        return this.orphaned;
    }

    @java.lang.SuppressWarnings("all")
    public int getReSent() {
        return this.reSent;
    }

    @java.lang.SuppressWarnings("all")
    public int getUnManaged() {
        return this.unManaged;
    }

    @java.lang.SuppressWarnings("all")
    public JobType getOriginalJobType() {
        return this.originalJobType;
    }

    @java.lang.SuppressWarnings("all")
    public JobType getNextJobType() {
        return this.nextJobType;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("all")
    public java.lang.String toString() {
        // The failedDevices list is printed through its own toString, so the output grows with the
        // number of failed devices.
        return "BatchExecutionFinishedEvent(totalSent=" + this.getTotalSent() + ", notReceived=" + this.getNotReceived() + ", cancelled=" + this.getCancelled() + ", replaced=" + this.getReplaced() + ", succeed=" + this.getSucceed() + ", failedDevices=" + this.getFailedDevices() + ", orphaned=" + this.getOrphaned() + ", reSent=" + this.getReSent() + ", unManaged=" + this.getUnManaged() + ", originalJobType=" + this.getOriginalJobType() + ", nextJobType=" + this.getNextJobType() + ")";
    }
}
