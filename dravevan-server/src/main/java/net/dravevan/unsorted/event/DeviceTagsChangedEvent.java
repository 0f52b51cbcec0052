/*
 * Event with no payload; its type alone signals that device tags changed.
 */
package net.dravevan.unsorted.event;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.ToString;

@Builder
@ToString
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public class DeviceTagsChangedEvent extends DravevanEvent {
}
