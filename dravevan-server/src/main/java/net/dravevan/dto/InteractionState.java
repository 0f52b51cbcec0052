/*
 * Snapshot of an interaction configuration's integer status, keyed by the configuration id.
 * Instances come from the Lombok builder because the constructor is package-private, and nothing
 * changes them afterwards.
 */
package net.dravevan.dto;

import lombok.Builder;

public class InteractionState {
    private long interactionConfigId;
    private int status;

    @Builder
    InteractionState(long interactionConfigId, int status) {
        this.interactionConfigId = interactionConfigId;
        this.status = status;
    }

    public long getInteractionConfigId() {
        return this.interactionConfigId;
    }

    public int getStatus() {
        return this.status;
    }

    public String toString() {
        return "InteractionState(interactionConfigId=" + this.getInteractionConfigId() + ", status=" + this.getStatus() + ")";
    }
}
