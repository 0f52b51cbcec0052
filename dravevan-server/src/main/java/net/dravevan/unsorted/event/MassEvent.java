/*
 * Event wrapping a collection of other events in one instance, flagged to ignore user info.
 */
package net.dravevan.unsorted.event;

import java.util.Collection;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class MassEvent extends DravevanEvent {

    private final Collection<DravevanEvent> events;

    public MassEvent(Collection<DravevanEvent> events) {
        this.events = events;

        this.setIgnoreUserInfo(true);
    }
}
