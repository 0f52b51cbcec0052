/*
 * Builds, once at class load, the device family description used by both switch 1 drivers. It sets
 * generic base, enable, mode and configure prompts, generic enable and configure-terminal
 * commands, and paging with a remover for more lines.
 */
package net.dravevan.core.drivers.vendors.fiberstore;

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
 * @see net.dravevan.core.drivers.definitions.DeviceFamilySpecification
 */
public final class FiberstoreSwitch1Specification {

    /**
     * Shared singleton: getInstance always returns this object.
     */
    private static final DeviceFamilySpecification instance = new FiberstoreSwitch1Specification().build();

    private DeviceFamilySpecification build() {
        // (?m)^(?-m) anchors the remover to a line start, then switches multiline off. It deletes
        // a line made only of --More-- with optional surrounding spaces, plus its newline, e.g. '
        // --More--  \n'. A --More-- in the middle of other text is left alone.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.FIBERSTORE_SWITCH_1)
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
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("(?m)^(?-m) *--More-- *\\n")
                        .replaceWith("")
                        .build()
                )

                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
