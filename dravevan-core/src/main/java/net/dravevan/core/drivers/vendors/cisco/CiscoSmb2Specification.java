/*
 * Describes how to drive the CLI of variant 2 SMB devices. It uses generic prompts, enable and
 * configure modes with the generic commands, and paged output. Apart from the compatible device
 * type, it differs from the variant 1 specification only in the pagination remover.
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

public final class CiscoSmb2Specification {
    /**
     * Built eagerly at class load from a private instance and returned unchanged by each call to
     * getInstance.
     */
    private static final DeviceFamilySpecification instance = new CiscoSmb2Specification().build();

    private DeviceFamilySpecification build() {
        // The remover deletes "--More--" together with any trailing spaces and its newline. For
        // example, "a\n--More--   \nb" becomes "a\nb". The lazy " *?" still grows until it reaches
        // the newline, so the match needs a newline to succeed.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(
                        DeviceType.CISCO_SMB_VAR2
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
                                .paginationRegex("--More-- *?\\n")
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
