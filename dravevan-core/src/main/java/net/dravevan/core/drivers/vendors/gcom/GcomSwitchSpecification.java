/*
 * Builds, once at class load, the single DeviceFamilySpecification that both GCOM drivers share.
 * It sets generic prompts for the base, enable, mode and configure states, the generic enable and
 * configure-terminal commands, and paging handling. Paging is detected with the generic
 * more-pattern, while the remover deletes the switch's own pager banner from captured output.
 */
package net.dravevan.core.drivers.vendors.gcom;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * GCOM Switch specification definition.
 */
public final class GcomSwitchSpecification {

    /**
     * The instance is created in the static initialiser, so getInstance never returns null and
     * each caller gets the same object; build is an instance method, hence the throwaway
     * GcomSwitchSpecification.
     */
    private final static DeviceFamilySpecification instance = new GcomSwitchSpecification().build();

    private DeviceFamilySpecification build() {

        // In the remover regex, ^ is compiled while multiline is on, so the banner must start a
        // line. The four dots take any four non-newline characters before "press", and the
        // trailing one or two spaces go with it. Replacing with an empty string keeps whatever
        // follows on that line.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.GCOM_SWITCH)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex("(?m)^(?-m)....press ENTER to next line, CTRL_C to quit, other key to next page....  ?")
                                .replaceWith("")
                                .build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
