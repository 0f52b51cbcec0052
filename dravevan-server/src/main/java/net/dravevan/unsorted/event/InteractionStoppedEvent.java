/*
 * Event for a stopped interaction, holding its config, the name and description copied from it,
 * and a cancel flag set by chaining.
 */
package net.dravevan.unsorted.event;

import lombok.Getter;

import net.dravevan.schema.InteractionConfig;

@Getter
public class InteractionStoppedEvent extends DravevanEvent {

    private static final long serialVersionUID = 7923161963548069076L;

    private final InteractionConfig interactionConfig;
    private final String interactionPresetName;
    private final String interactionPresetDescription;
    private boolean canceled;

    public InteractionStoppedEvent(InteractionConfig interactionConfig) {
        this.interactionConfig = interactionConfig;
        // Read once here, so a null config throws at construction.
        this.interactionPresetName = interactionConfig.getName();
        this.interactionPresetDescription = interactionConfig.getDescription();

        this.setIgnoreUserInfo(true);
    }

    /**
     * Returns this for chaining; canceled stays false unless this is called.
     */
    public InteractionStoppedEvent canceled(boolean canceled) {
        this.canceled = canceled;

        return this;
    }
}
