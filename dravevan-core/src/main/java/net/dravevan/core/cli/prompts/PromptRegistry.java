package net.dravevan.core.cli.prompts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the prompt registries. Prompts are kept in the order they are registered.
 */
public abstract class PromptRegistry {

    private final List<PromptDefinition> prompts = new ArrayList<>();

    protected PromptRegistry() {
    }

    /**
     * Called from the subclass constructors only.
     */
    protected final void registerPrompt(PromptDefinition prompt) {
        prompts.add(prompt);
    }

    /**
     * Read-only view of the registered prompts, in registration order.
     */
    public List<PromptDefinition> getPrompts() {
        return Collections.unmodifiableList(prompts);
    }
}
