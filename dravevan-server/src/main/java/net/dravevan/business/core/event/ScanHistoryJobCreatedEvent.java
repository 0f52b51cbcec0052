/*
 * Event wrapping a newly created scan history job. Its name, description and result getters
 * delegate to the job on every call, giving its live values, and fail with NullPointerException
 * when constructed with null.
 */
package net.dravevan.business.core.event;

import net.dravevan.schema.ScanHistoryJob;
import net.dravevan.unsorted.event.DravevanEvent;

public class ScanHistoryJobCreatedEvent extends DravevanEvent {
    private static final long serialVersionUID = -2039263818441900219L;

    private final ScanHistoryJob historyJob;

    public ScanHistoryJobCreatedEvent(ScanHistoryJob job) {
        this.historyJob = job;
    }

    public String getJobName() {
        return historyJob.getName();
    }

    public String getJobDesc() {
        return historyJob.getDescription();
    }

    public String getJobResult() {
        return historyJob.getResult();
    }

    public ScanHistoryJob getHistoryJob() {
        return historyJob;
    }
}
