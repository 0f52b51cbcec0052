package net.dravevan.business.core.cache;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;

/**
 * Container of all needed information to handle both backups and statuses
 * of a certain request for a specified batch of devices.
 *
 */
public class BatchExecutionState {

    /**
     * No method here takes this lock; callers get it through getLock() to guard the unsynchronized
     * lists and counters.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * A single request can have its results sent across multiple result pushes.
     */
    private boolean ongoing;

    /**
     * While the current batch size is still being calculated, the flag is set to false
     * to prevent a possible inaccurate completeness check. After the batch size calculation
     * is complete the flag is set to true.
     */
    private boolean doneUpdatingBatchSize;

    /**
     * This is the calculated number of devices that Dravevan needs to handle
     * before pushing the results.
     */
    private int batchSize;

    /**
     * Devices whose handling failed; counted towards batch completion.
     */
    private List<Device>failedDevices = Lists.newLinkedList();

    private int unManaged;

    private List<Long> cancelledIds = new ArrayList<>();

    private List<Long> successfulIds = new ArrayList<>();

    @Getter
    private final List<BackupChangeContainer> backupChangeContainers = new ArrayList<>();

    /**
     * One-time allowance for response handling processing.
     */
    private final CountDownLatch waitLatch = new CountDownLatch(1);

    /**
     * Flag signaling that the job associated with this state was a backup job.
     */
    @Getter
    @Setter
    private boolean runBackup;

    /**
     * Blocks the thread until the {@link #waitLatch} is released
     */
    public void waitUntilResponseHandlingIsAllowed() {
        try {
            this.waitLatch.await();
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag, so the method returns even though the latch was not
            // released.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Removes the flag, the waiting {@link #waitUntilResponseHandlingIsAllowed()} method
     * is now unblocked and can continue execution
     */
    public void allowResponseHandlingProcessing() {
        this.waitLatch.countDown();
    }

    /**
     * Complete when successful, cancelled and failed counts add up exactly to batchSize; unManaged
     * is not counted. E.g. batchSize 5 with 3 successful, 1 cancelled and 1 failed is complete.
     * While ongoing, doneUpdatingBatchSize must also be true, since batchSize may still grow.
     */
    public boolean isComplete() {
        boolean currentBatchSizeHandled = batchSize == (getSuccessfullyHandledCount()
                + getCancelledCount()
                + getFailedCount());

        if(ongoing) {
            return doneUpdatingBatchSize && currentBatchSizeHandled;
        }

        return currentBatchSizeHandled;
    }

    public void addFailedDevice(Device device) {
        failedDevices.add(device);
    }

    /**
     * Moves the ID from successful to cancelled so it is not counted twice in isComplete().
     * Passing a Long selects remove(Object), which drops only the first match.
     */
    public void cancel(Long id) {
        successfulIds.remove(id);

        cancelledIds.add(id);
    }

    public int getCancelledCount() {
        return cancelledIds.size();
    }

    public boolean isCancelled(Long id) {
        return cancelledIds.contains(id);
    }

    public int getFailedCount() {
        return failedDevices.size();
    }

    public void addSuccessfullyHandled(Long id) {
        successfulIds.add(id);
    }

    public int getSuccessfullyHandledCount() {
        return successfulIds.size();
    }

    /**
     * Returns the live list, so caller changes affect the counts.
     */
    public List<Long> getSuccessfullyHandled() {
        return successfulIds;
    }

    /**
     * Adds to the current size, unlike setBatchSize, which replaces it.
     */
    public void addToBatchSize(int batchSize) {
        this.batchSize += batchSize;
    }

    public void addChangedBackup(Device device, Backup oldBackup, Backup newBackup) {
        backupChangeContainers.add(BackupChangeContainer.builder()
                .device(device)
                .oldBackup(oldBackup)
                .newBackup(newBackup)
                .build());
    }

    @Override
    public String toString() {
        return "BatchExecutionState{" +
                "ongoing=" + ongoing +
                ", batchSize=" + batchSize +
                ", successfulCount=" + getSuccessfullyHandledCount() +
                ", cancelledCount=" + getCancelledCount() +
                ", failedCount=" + getFailedCount() +
                ", doneUpdatingBatchSize=" + doneUpdatingBatchSize +
                '}';
    }

    public ReentrantLock getLock() {
        return lock;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public boolean isDoneUpdatingBatchSize() {
        return doneUpdatingBatchSize;
    }

    public void setDoneUpdatingBatchSize(boolean doneUpdatingBatchSize) {
        this.doneUpdatingBatchSize = doneUpdatingBatchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Returns the live list, so caller changes affect getFailedCount().
     */
    public List<Device> getFailedDevices() {
        return failedDevices;
    }

    /**
     * Not part of the isComplete() sum.
     */
    public int getUnManaged() {
        return unManaged;
    }

    public void setUnManaged(int unManaged) {
        this.unManaged = unManaged;
    }

}
