/*
 * Contract for building one regex that matches any of a device's CLI prompts, and for handing
 * per-mode prompt regexes to a mode-change handler.
 */
package net.dravevan.core.cli.prompt;

import java.io.IOException;

import net.dravevan.core.cli.mode.CliModeChangeHandler;

public interface DevicePromptRegexBuilder {

    String getFullPromptRegex();

    String learnAndGetFullPromptRegex() throws IOException;

    void configureCliModeChangeHandler(CliModeChangeHandler mch);
}
