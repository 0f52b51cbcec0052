/*
 * Event holding a discovery batch request summary; Lombok generates its builder, all-args
 * constructor, toString and getter.
 */
package net.dravevan.business.core.event;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.dto.DiscoveryBatchRequestSummary;
import net.dravevan.unsorted.event.DravevanEvent;

@Builder
@AllArgsConstructor
@ToString
@Getter
public class DiscoveryStartedEvent extends DravevanEvent {
    DiscoveryBatchRequestSummary summary;
}
