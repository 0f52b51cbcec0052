/*
 * Event naming the started interaction preset by name only, flagged to ignore user info.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;

@Getter
public class InteractionStartedEvent extends DravevanEvent {

    private final String interactionPresetName;

    public InteractionStartedEvent(String interactionPresetName) {
        this.interactionPresetName = interactionPresetName;

        this.setIgnoreUserInfo(true);
    }
}
