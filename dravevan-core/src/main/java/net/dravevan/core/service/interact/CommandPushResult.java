/*
 * Pairs a push transcript with the IOException that stopped it, or null on success.
 */
package net.dravevan.core.service.interact;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
final class CommandPushResult {

    private final String output;
    private final IOException exception;
}
