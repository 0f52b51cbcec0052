/*
 * Lists the built-in jobs, giving each a Quartz group, a display name and a job class.
 * Scheduler.scheduleInternalJob uses name and group as the identity of both the trigger and the
 * job. unScheduleInternalJob rebuilds the trigger key from the same pair, so each pair must stay
 * unique and unchanged between scheduling and unscheduling.
 */
package net.dravevan.business.scheduler;

import net.dravevan.business.scheduler.job.LicenseRefreshJob;
import net.dravevan.business.scheduler.job.LicenseSyncJob;
import net.dravevan.business.scheduler.job.LicensingOfflineMaxTimeOverlapJob;
import net.dravevan.business.scheduler.job.LicensingReachabilityJob;
import net.dravevan.business.scheduler.job.ProductVersionCheckJob;
import net.dravevan.business.scheduler.job.PropertiesObservingJob;

import org.quartz.Job;

public enum InternalJobType {

    PROPERTIES_OBSERVING("FILE_OBSERVER", "properties observing", PropertiesObservingJob.class),
    /**
     * Five constants share the LICENSING_SERVER group, so only their display names keep their job
     * and trigger keys apart.
     */
    LICENSE_SYNC("LICENSING_SERVER", "licence sync", LicenseSyncJob.class),
    LICENSE_REFRESH("LICENSING_SERVER", "license refresh", LicenseRefreshJob.class),
    LICENSING_REACHABILITY("LICENSING_SERVER", "licensing reachability", LicensingReachabilityJob.class),
    LICENSING_OFFLINE_MAXTIME_OVERLAP_CHECK("LICENSING_SERVER", "licensing is offline in overtime checking", LicensingOfflineMaxTimeOverlapJob.class),
    LICENSING_VERSION_CHECK("LICENSING_SERVER", "newer version check", ProductVersionCheckJob.class);
    private final String group;
    private final String name;
    private final Class<? extends Job> jobClass;


    InternalJobType(String group, String name, Class<? extends Job> jobClass) {
        this.group = group;
        this.name = name;
        this.jobClass = jobClass;
    }

    /**
     * Log messages that print a constant therefore show its display name, such as "license
     * refresh", not the constant name.
     */
    @Override
    public String toString() {
        return getName();
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public Class<? extends Job> getJobClass() {
        return jobClass;
    }


}
