/*
 * Deletes history job records older than a given number of days from four repositories (device
 * history, import, network scan and config push) and returns the combined number removed.
 * cleanUpData computes one cutoff instant and passes it to four private helpers in turn. Each
 * helper runs one epoch-second delete query and logs the result, plus before and after counts at
 * debug level. getHistoryJobsTotalCount adds up all four repository counts and is used only for
 * the overall debug messages. Any policy other than DELETE_ENTITIES_OLDER_THAN_X_DAYS logs a
 * warning and returns 0.
 */
package net.dravevan.business.database.retention;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.database.repository.ConfigPushHistoryRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.schema.HistoryJobsRetention;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public class HistoryJobDataCleaner implements DataCleaner<HistoryJobsRetention> {

    private static final Logger log = LoggerFactory.getLogger(HistoryJobDataCleaner.class);
    /**
     * An instance formatter used only to print the cutoff in the info log.
     */
    private final SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @NonNull
    private final DeviceHistoryJobRepository deviceHistoryJobRepo;
    @NonNull
    private final ImportHistoryJobRepository importHistoryJobRepo;
    @NonNull
    private final NetworkScanHistoryRepository scanHistoryRepo;
    @NonNull
    private final ConfigPushHistoryRepository pushHistoryRepo;

    @Override
    public Integer cleanUpData(HistoryJobsRetention retention) {
        switch (retention.getPolicy()) {
            // Only the age-based policy is supported; keep-last has no branch here and falls to
            // the default.
            case DELETE_ENTITIES_OLDER_THAN_X_DAYS:
                // fetch current timestamp minus number of days
                Instant timePoint = Instant.now().minus(retention.getRetentionValue(), ChronoUnit.DAYS);
                log.info("Cleaning-up history job(s) created before '{}'", dt.format(Date.from(timePoint)));

                // Building the total queries all four repositories, so it is skipped unless debug
                // logging is enabled.
                if (log.isDebugEnabled()) {
                    log.debug("History jobs count before clean-up is '{}'", getHistoryJobsTotalCount());
                }

                // All four helpers receive the same timePoint, so every table is cut at an
                // identical moment even though the deletes run one after another. With 30 days,
                // the cutoff is 30 × 86,400 = 2,592,000 seconds before now.
                int deviceHistoryJobRemoved = cleanUpDeviceHistoryJobs(timePoint);
                int importJobRemoved = cleanUpImportHistoryJobs(timePoint);
                int networkScanJobRemoved = cleanUpNetworkScanHistoryJob(timePoint);
                int configPushJobRemoved = cleanUpConfigPushHistoryJob(timePoint);

                // Each helper reports only its own deletions, so the method's result is their
                // plain sum, for example 4 + 0 + 2 + 1 = 7.
                int cleaned = deviceHistoryJobRemoved + importJobRemoved + networkScanJobRemoved + configPushJobRemoved;
                log.info("Cleaned-up '{}' history job(s)", cleaned);

                if (log.isDebugEnabled()) {
                    log.debug("History jobs count after clean-up is '{}'", getHistoryJobsTotalCount());
                }

                return cleaned;
            // Returning 0 lets callers treat an unsupported policy the same as a run that deleted
            // nothing.
            default:
                log.warn("Unsupported retention policy = '{}'", retention.getPolicy());
                return 0;
        }
    }

    /**
     * Sums the four table sizes so that the before and after debug lines can be compared. The
     * figure is used only for logging.
     */
    private int getHistoryJobsTotalCount() {
        int totalCount = 0;
        totalCount += deviceHistoryJobRepo.count();
        totalCount += importHistoryJobRepo.count();
        // Scan and push histories are counted through dedicated repository methods rather than
        // count(), matching what their own helpers log.
        totalCount += scanHistoryRepo.countScanJobs();
        totalCount += pushHistoryRepo.countPushJobs();
        return totalCount;
    }

    /**
     * Each helper follows the same pattern: an optional debug count, one delete query that returns
     * the number of affected rows, an info log, and another optional debug count.
     */
    private int cleanUpDeviceHistoryJobs(Instant timePoint) {
        if (log.isDebugEnabled()) {
            long count = deviceHistoryJobRepo.count();
            log.debug("Device history job count before clean-up is '{}'", count);
        }

        // The repository compares against epoch seconds, so the Instant's sub-second part is
        // dropped.
        int deleted = deviceHistoryJobRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());
        log.info("Cleaned-up '{}' device history job(s)", deleted);

        if (log.isDebugEnabled()) {
            long count = deviceHistoryJobRepo.count();
            log.debug("Device history job count after clean-up is '{}'", count);
        }
        return deleted;
    }

    private int cleanUpImportHistoryJobs(Instant timePoint) {
        if (log.isDebugEnabled()) {
            long count = importHistoryJobRepo.count();
            log.debug("Import history job count before clean-up is '{}'", count);
        }

        int deleted = importHistoryJobRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());
        log.info("Cleaned-up '{}' import history job(s)", deleted);

        if (log.isDebugEnabled()) {
            long count = importHistoryJobRepo.count();
            log.debug("Import history job count after clean-up is '{}'", count);
        }
        return deleted;
    }

    private int cleanUpNetworkScanHistoryJob(Instant timePoint) {
        if (log.isDebugEnabled()) {
            long count = scanHistoryRepo.countScanJobs();
            log.debug("Network scan history job count before clean-up is '{}'", count);
        }

        // The network scan repository is also deleted from by epoch seconds, using the same cutoff
        // as the other tables.
        int deleted = scanHistoryRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());
        log.info("Cleaned-up '{}' network scan history job(s)", deleted);

        if (log.isDebugEnabled()) {
            long count = scanHistoryRepo.countScanJobs();
            log.debug("Network scan history job count after clean-up is '{}'", count);
        }

        return deleted;
    }

    private int cleanUpConfigPushHistoryJob(Instant timePoint) {
        if (log.isDebugEnabled()) {
            long count = pushHistoryRepo.countPushJobs();
            log.debug("Config push history job count before clean-up is '{}'", count);
        }

        // The config push deletion runs last, but it is independent of the earlier deletes and
        // only contributes its own row count.
        int deleted = pushHistoryRepo.deleteHistoryJobOlderThan(timePoint.getEpochSecond());
        log.info("Cleaned-up '{}' config push history job(s)", deleted);

        if (log.isDebugEnabled()) {
            long count = pushHistoryRepo.countPushJobs();
            log.debug("Config push history job count after clean-up is '{}'", count);
        }
        return deleted;
    }
}
