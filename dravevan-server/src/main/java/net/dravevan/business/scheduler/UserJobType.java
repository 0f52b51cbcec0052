/*
 * Lists the jobs users can schedule, pairing a group label with a job class. Scheduler keys the
 * job by schedule name plus group, and the trigger by cron expression plus group. Two schedules of
 * the same type with the same cron expression therefore share a trigger key, and the second is
 * skipped as already scheduled.
 */
package net.dravevan.business.scheduler;

import net.dravevan.business.core.DeviceDiscoveryBackupJob;
import net.dravevan.business.core.InteractionJob;
import net.dravevan.business.core.NetworkScanJob;
import net.dravevan.business.importer.NetxmsImporterJob;
import net.dravevan.business.importer.PRTGImportJob;
import net.dravevan.business.importer.PowercodeImportJob;
import net.dravevan.business.importer.ZabbixImportJob;
import net.dravevan.business.scheduler.job.DeleteBackupJob;
import net.dravevan.business.scheduler.job.DeleteHistoryJobScheduledJob;

import org.quartz.Job;

public enum UserJobType {

    DISC_BACKUP("discovery / backup", DeviceDiscoveryBackupJob.class),
    IMPORT_NETXMS("netxms import", NetxmsImporterJob.class),
    IMPORT_ZABBIX("zabbix import", ZabbixImportJob.class),
    IMPORT_POWERCODE("powercode import", PowercodeImportJob.class),
    IMPORT_PRTG("prtg import", PRTGImportJob.class),
    DELETE_BACKUP("delete backup(s)", DeleteBackupJob.class),
    DELETE_HISTORY_JOB("delete history job(s)", DeleteHistoryJobScheduledJob.class),
    NETWORK_SCAN("network scan", NetworkScanJob.class),
    CONFIG_PUSH("config push", InteractionJob.class);

    private final String group;
    private final Class<? extends Job> jobClass;

    UserJobType(String group, Class<? extends Job> jobClass) {
        this.group = group;
        this.jobClass = jobClass;
    }

    /**
     * Log output shows the lower-cased group label, for example "prtg import".
     */
    @Override
    public String toString() {
        return this.getGroup().toLowerCase();
    }

    public String getGroup() {
        return group;
    }

    public Class<? extends Job> getJobClass() {
        return jobClass;
    }
}
