package net.dravevan.core.util.interact;

import lombok.Builder;
import lombok.Getter;

import software.pritanor.core_api.data.api.InteractionError;

/**
 * Outcome of a command push. The error is null on success; the output may hold a partial
 * transcript on failure.
 */
@Getter
@Builder
public class InteractionResult {

    private final String output;

    private final InteractionError error;
}
