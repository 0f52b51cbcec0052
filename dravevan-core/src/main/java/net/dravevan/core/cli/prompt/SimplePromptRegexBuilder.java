/*
 * Builds prompt regexes from PromptDefinitions whose full regex is fixed, so nothing is read from
 * the device. getFullPromptRegex joins the base, enabled, mode and configure prompt regexes with |
 * in that order. configureCliModeChangeHandler passes the base, enabled and configure regexes to
 * the handler. Lombok generates getters for the four prompt fields and a builder from the private
 * constructor.
 */
package net.dravevan.core.cli.prompt;

import java.io.IOException;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.core.cli.mode.CliModeChangeHandler;
import net.dravevan.core.cli.prompts.PromptDefinition;

@Getter
public class SimplePromptRegexBuilder implements DevicePromptRegexBuilder {

    private final PromptDefinition basePrompt;
    private final PromptDefinition enabledPrompt;
    private final PromptDefinition modePrompt;
    private final PromptDefinition configurePrompt;

    @Builder
    private SimplePromptRegexBuilder(@NonNull PromptDefinition basePrompt, PromptDefinition enabledPrompt,
            PromptDefinition modePrompt, PromptDefinition configurePrompt) {
        this.basePrompt = basePrompt;
        this.enabledPrompt = enabledPrompt;
        this.modePrompt = modePrompt;
        this.configurePrompt = configurePrompt;
    }

    @Override
    public String getFullPromptRegex() {
        // With only base and configure prompts set the result is base|configure; an absent prompt
        // adds neither text nor separator.
        StringBuilder promptRegex = new StringBuilder();

        promptRegex.append(basePrompt.getPromptRegex());

        if (enabledPrompt != null) {
            promptRegex.append("|");

            promptRegex.append(enabledPrompt.getPromptRegex());
        }

        if (modePrompt != null) {
            promptRegex.append("|");

            promptRegex.append(modePrompt.getPromptRegex());
        }

        if (configurePrompt != null) {
            promptRegex.append("|");

            promptRegex.append(configurePrompt.getPromptRegex());
        }

        return promptRegex.toString();
    }

    @Override
    public String learnAndGetFullPromptRegex() throws IOException {
        // Always throws; in this class getFullPromptRegex needs no prior learning call.
        throw new UnsupportedOperationException("This is a SIMPLE regex builder - it's not capable of learning :(");
    }

    @Override
    public void configureCliModeChangeHandler(CliModeChangeHandler mch) {
        mch.setBasePromptRegex(basePrompt.getPromptRegex());

        if (enabledPrompt != null) {
            mch.setEnabledPromptRegex(enabledPrompt.getPromptRegex());
        }

        if (configurePrompt != null) {
            mch.setConfigurePromptRegex(configurePrompt.getPromptRegex());
        }
    }
}
