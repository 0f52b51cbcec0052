/*
 * Maps scan history jobs to their own table, adding no columns to what HistoryJob defines.
 */
package net.dravevan.schema;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.NoArgsConstructor;

@Entity
@Table(name = "scan_history_job")
@NoArgsConstructor
public class ScanHistoryJob extends HistoryJob {

    private static final long serialVersionUID = 1L;
}
