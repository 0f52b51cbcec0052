package net.dravevan.business;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Defers work until the surrounding transaction commits.
 */
public final class TxSynchronization {

    private TxSynchronization() {
    }

    /**
     * Runs the task after the current transaction commits; it never runs if the transaction rolls
     * back. Without an active transaction synchronization the task runs at once.
     */
    public static void afterCommit(Runnable task) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCommit() {
                    task.run();
                }
            });
        } else {
            task.run();
        }
    }
}
