/*
 * Runs a subclass's work inside one database transaction taken from the scheduler context.
 * AbstractJob.executeInternal calls the final executeJob here, which wraps
 * executeJobWithinTransaction in a TransactionTemplate callback. A JobExecutionException thrown by
 * the work is parked in a holder and rethrown once the template has returned.
 */
package net.dravevan.business.scheduler;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Job allowing transactional access to DB.
 */
public abstract class AbstractTransactionalJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(AbstractTransactionalJob.class);

    @Override
    protected final void executeJob(final JobExecutionContext context) throws JobExecutionException {
        log.trace("Starting new transaction for {}", this.toString());

        final ExceptionHolder exceptionHolder = new ExceptionHolder();

        // Registered under this key by SchedulerConfiguration's scheduler context map.
        final TransactionTemplate txTemplate = (TransactionTemplate) get("txTemplate");
        txTemplate.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                try {
                    executeJobWithinTransaction(context);
                } catch (JobExecutionException e) {
                    // A checked exception cannot leave the callback, so it is caught here; the
                    // callback then returns normally, the template commits the transaction, and
                    // only afterwards is the exception rethrown below, while runtime exceptions
                    // still roll back.
                    exceptionHolder.e = e;
                }
            }
        });

        if (exceptionHolder.e != null) {
            throw exceptionHolder.e;
        }
    }

    protected abstract void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException;

    private final class ExceptionHolder {
        JobExecutionException e;
    }
}
