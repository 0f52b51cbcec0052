/*
 * Event wrapping a newly created push history job. The name, description and result getters read
 * through to the job on each call, so they show its current values and throw NullPointerException
 * if the job was null.
 */
package net.dravevan.business.core.event;

import net.dravevan.schema.PushHistoryJob;
import net.dravevan.unsorted.event.DravevanEvent;

public class PushHistoryJobCreatedEvent extends DravevanEvent {
    private static final long serialVersionUID = 158506270064458670L;

    private final PushHistoryJob historyJob;

    public PushHistoryJobCreatedEvent(PushHistoryJob historyJob) {
        this.historyJob = historyJob;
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

    public PushHistoryJob getHistoryJob() {
        return historyJob;
    }
}
