/*
 * Event carrying the changed history job retention setting, fixed at construction.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dravevan.schema.HistoryJobsRetention;

@Getter
@RequiredArgsConstructor
public class HistoryJobRetentionChangedEvent extends DravevanEvent {

    private final HistoryJobsRetention retention;
}
