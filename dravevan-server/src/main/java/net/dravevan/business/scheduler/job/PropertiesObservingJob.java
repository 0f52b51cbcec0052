/*
 * Watches the license key in the file-system properties and reconciles it with the group's current
 * key. When the file has no key, the group's key is written back to the file and the run ends.
 * When the file's key differs from the group's, a PropertyLicenseKeyChangedEvent carrying the
 * group and the new key is published. The group is not changed here, so the same event is
 * published on every run for as long as the two keys differ.
 */
package net.dravevan.business.scheduler.job;

import net.dravevan.business.file.FileSystemProperties;
import net.dravevan.business.file.PropertiesException;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.InternalJobType;
import net.dravevan.schema.Group;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

@DisallowConcurrentExecution
public class PropertiesObservingJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(PropertiesObservingJob.class);

    private ApplicationContext appContext;

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        try {
            FileSystemProperties fileSystemProperties =
                    (FileSystemProperties) context.getMergedJobDataMap().get("fileSystemProperties");
            Group group = getGroup();
            String currentLicenseKey = getGroup().getLicenseKey();
            String newLicenseKey = fileSystemProperties.getLicenseKey();
            // Both a successful save and a PropertiesException end the run without comparing keys;
            // a failed save only logs a warning and is attempted again on the next firing.
            if (newLicenseKey == null) {
                log.warn("License key missing in properties file");
                try {
                    fileSystemProperties.saveLicenseKey(group.getLicenseKey());
                    return;
                } catch (PropertiesException e) {
                    log.warn(e.getMessage());
                    return;
                }
            }

            // currentLicenseKey must not be null, or equals throws and the outer catch wraps the
            // failure. Example: with group key A and file key B, the event is published carrying
            // B; with file key A, nothing happens.
            if (!currentLicenseKey.equals(newLicenseKey)) {
                log.info("Detected unprocessed license key value {}. " +
                        "Last processed = {}. Current license key = {}", newLicenseKey, currentLicenseKey, group.getLicenseKey());
                appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group, newLicenseKey));
            }
        } catch (Exception ex) {
            // Wrapping the exception in JobExecutionException lets Quartz record the run as failed
            // after the message is logged.
            log.warn("Job failed. Reason = {}", ex.getMessage());
            throw new JobExecutionException(ex);
        }
    }

    @Override
    public String toString() {
        return InternalJobType.PROPERTIES_OBSERVING.toString();
    }

    public void setAppContext(ApplicationContext appContext) {
        this.appContext = appContext;
    }
}
