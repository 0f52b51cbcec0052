/*
 * Immutable outcome of setting target devices on an interaction configuration: the
 * InteractionConfig plus the set and notFound counts.
 */
package net.dravevan.dto;

import net.dravevan.schema.InteractionConfig;

public class SetInteractionTargetDevicesResult {

    private final InteractionConfig config;
    private final int set;
    private final int notFound;

    /**
     * True for any positive notFound count; zero or a negative value gives false.
     */
    public boolean hasNotFound() {
        return this.notFound > 0;
    }

    public InteractionConfig getConfig() {
        return this.config;
    }

    public int getSet() {
        return this.set;
    }

    public int getNotFound() {
        return this.notFound;
    }

    public SetInteractionTargetDevicesResult(InteractionConfig config, int set, int notFound) {
        this.config = config;
        this.set = set;
        this.notFound = notFound;
    }
}
