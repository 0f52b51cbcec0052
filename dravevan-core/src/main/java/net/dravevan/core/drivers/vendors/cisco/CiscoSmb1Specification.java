/*
 * Describes how to drive the CLI of variant 1 SMB devices. It uses generic base, enable, mode and
 * configure prompts, the generic enable and "configure terminal" style commands, and paged output.
 * The specification is built once and shared through getInstance by both variant 1 drivers.
 */
package net.dravevan.core.drivers.vendors.cisco;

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

public final class CiscoSmb1Specification {
    /**
     * Built eagerly at class load from a private instance, so getInstance never returns null and
     * always returns the same object.
     */
    private static final DeviceFamilySpecification instance = new CiscoSmb1Specification().build();

    private DeviceFamilySpecification build() {
        // Pagination is detected with the generic More regex. The remover deletes a line that
        // contains "More", then "Quit", then "line", together with the next line if that line
        // holds at least 15 spaces. The regex needs the newline and the run of spaces to match, so
        // a prompt without that line of spaces is left in place.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(
                        DeviceType.CISCO_SMB_VAR1
                )
                .basePrompt(
                        new GenericBasePrompt()
                )
                .enabledPrompt(
                        new GenericEnablePrompt()
                )
                .modePrompt(
                        new GenericModePrompt()
                )
                .configurePrompt(
                        new GenericConfigurePrompt()
                )
                .supportsEnableMode(
                        true
                )
                .enableCommand(
                        DeviceEnableCommand.GENERIC
                )
                .supportsConfigureMode(
                        true
                )
                .configureCommand(
                        DeviceConfigureCommand.GENERIC_TERMINAL
                )
                .usesPagination(
                        CliPagingUsed.YES
                )
                .paginationRegex(
                        CliConstants.GENERIC_MORE_REGEX
                )
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex(
                                        "More.+Quit.+line.+\\n {15,}\\n"
                                )
                                .replaceWith(
                                        ""
                                )
                                .build()
                )
                .build();
    }

    /**
     * @return instance
     */
    public static DeviceFamilySpecification getInstance() {
        // Returns the shared specification that was built when the class loaded.
        return instance;
    }
}
