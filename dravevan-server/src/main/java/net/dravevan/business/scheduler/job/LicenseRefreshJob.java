/*
 * Periodically asks the licensing service for the license usage of the group's key and stores the
 * available and used counts in a shared metrics map. It then compares the used count with the
 * number of devices in the repository and publishes an application event on a mismatch. The
 * comparison is skipped while a licensing operation holds the lock for this key. Quartz never runs
 * two instances of this job detail at once.
 */
package net.dravevan.business.scheduler.job;

import java.util.Map;

import net.dravevan.business.LicenseOperationLock;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.LicensingException;
import net.dravevan.business.licensing.event.DevicesEqualityWithLicensingBrokenEvent;
import net.dravevan.business.metrics.MetricsType;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.schema.Group;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.licensing_dto.dravevan.refresh.RefreshResponse;

@DisallowConcurrentExecution
public class LicenseRefreshJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(LicenseRefreshJob.class);

    /**
     * Must be injected through setAppContext before the job fires; it is read only when a count
     * mismatch has to be published.
     */
    private ApplicationContext appContext;

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {

        try {
            LicensingClient licensingClient =
                    (LicensingClient) context.getMergedJobDataMap().get("licensingClient");
            DeviceRepository deviceRepo = (DeviceRepository) context.getMergedJobDataMap().get("deviceRepo");
            LicenseOperationLock lock = (LicenseOperationLock) context.getMergedJobDataMap().get("lock");
            Map<MetricsType, Object> metrics = (Map<MetricsType, Object>) context.getMergedJobDataMap().get("metrics");
            Group group = getGroup();

            RefreshResponse refresh;
            // A failed refresh is logged at debug level and ends the run quietly; the metrics keep
            // their previous values and the job is not marked as failed.
            try {
                refresh = licensingClient.refresh(group.getLicenseKey());
            } catch (LicensingException e) {
                log.debug("License refresh failed: '{}'", e.getMessage());
                return;
            }

            // Metrics are written before the lock check, so they are refreshed even on runs that
            // skip the device comparison.
            metrics.put(MetricsType.LICENSE_AVAILABLE, refresh.getLicensesAvailable());
            metrics.put(MetricsType.LICENSE_USED, refresh.getLicensesUsed());

            // While a licensing operation runs for this key the device count may be changing, so
            // comparing now could report a false mismatch.
            if (lock.isOperationRunning(group.getLicenseKey())) {
                log.debug("Licensing operation is running, skipping device count check");
                return;
            }

            int deviceCount = deviceRepo.countDevices(group);

            // Example: 12 devices in the repository and 10 licenses used publishes an event
            // carrying 12 and 10; equal counts publish nothing.
            if (deviceCount != refresh.getLicensesUsed()) {
                appContext.publishEvent(new DevicesEqualityWithLicensingBrokenEvent(deviceCount, refresh.getLicensesUsed()));
            }
        } catch (Exception ex) {
            // Any other failure, including a missing or mistyped job data entry, is logged and
            // rethrown as JobExecutionException, so Quartz records the run as failed.
            log.warn("Job failed. Reason = '{}'", ex.toString());
            throw new JobExecutionException(ex);
        }
    }

    @Override
    public String toString() {
        return InternalJobType.LICENSE_REFRESH.toString();
    }

    public void setAppContext(ApplicationContext appContext) {
        this.appContext = appContext;
    }
}
