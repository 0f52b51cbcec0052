/*
 * Retention settings for history jobs in their own table. All fields live in Retention, so copy
 * only needs copyBase on a new instance.
 */
package net.dravevan.schema;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.NoArgsConstructor;

@Entity
@Table(name = "history_jobs_retention")
@NoArgsConstructor
public class HistoryJobsRetention extends Retention {

    private static final long serialVersionUID = 1L;

    @Override
    public HistoryJobsRetention copy() {
        return copyBase(new HistoryJobsRetention());
    }
}
