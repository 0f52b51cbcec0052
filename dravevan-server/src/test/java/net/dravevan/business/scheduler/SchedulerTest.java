/*
 * Starts a real in-memory Quartz scheduler and checks that an internal license-sync job, scheduled
 * with interval 1, ends up calling the mocked synchronization service.
 */
package net.dravevan.business.scheduler;

import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.util.Collections;

import net.dravevan.business.licensing.LicenseSynchronizationService;

import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerTest {

    @Test
    public void jobThatSkipsItsFirstRunRunsFromTheSecond() throws Exception {
        org.quartz.Scheduler quartz = new StdSchedulerFactory().getScheduler();
        quartz.start();
        try {
            LicenseSynchronizationService sync = mock(LicenseSynchronizationService.class);
            new Scheduler(quartz).scheduleInternalJob(InternalJobType.LICENSE_SYNC, 1,
                    Collections.singletonMap("License synchronization", sync));

            // Going by the test's name, the 2.5-second wait leaves room for the skipped first run
            // and at least one later run; the check needs only one call.
            Thread.sleep(2500);
            verify(sync, atLeast(1)).synchronizeDevices();
        } finally {
            // shutdown(true) waits for running jobs to finish, so no job thread outlives the test,
            // and the finally block runs it even when verify fails.
            quartz.shutdown(true);
        }
    }
}
