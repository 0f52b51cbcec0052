/*
 * Mutable event reporting an interaction's state and config, filled in through Lombok setters
 * after construction; the constructor sets the ignore-user-info flag.
 */
package net.dravevan.business.core.event;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.dto.InteractionState;
import net.dravevan.schema.InteractionConfig;
import net.dravevan.unsorted.event.DravevanEvent;

@Getter
@Setter
@ToString
public class InteractionProgressEvent extends DravevanEvent {

    private InteractionState state;
    private InteractionConfig config;

    public InteractionProgressEvent() {
        setIgnoreUserInfo(true);
    }
}
