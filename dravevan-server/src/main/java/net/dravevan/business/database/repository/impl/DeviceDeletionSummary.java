/*
 * Read-only counts of the rows removed per table by one device deletion; Lombok supplies the
 * getters, toString and builder, and the package-private constructor leaves the builder as the way
 * to create it.
 */
package net.dravevan.business.database.repository.impl;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class DeviceDeletionSummary {

    /**
     * A count that is never set on the builder stays 0.
     */
    private int devices;

    private int historyJobs;

    private int backups;

    private int connections;

    /**
     * Use
     * {@link #builder()}.
     */
    DeviceDeletionSummary(final int devices, final int historyJobs, final int backups, final int connections) {
        this.devices = devices;
        this.historyJobs = historyJobs;
        this.backups = backups;
        this.connections = connections;
    }
}
