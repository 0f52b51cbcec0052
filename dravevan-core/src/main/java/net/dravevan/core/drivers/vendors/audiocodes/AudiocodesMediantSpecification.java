/*
 * Builds a single shared description of the Mediant CLI. It combines generic base, enable and mode
 * prompts with a Mediant-specific configure prompt, the generic enable command, a Mediant
 * configure command, and pagination handling. Both Mediant drivers read this same object through
 * getInstance.
 */
package net.dravevan.core.drivers.vendors.audiocodes;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.AudiocodesMediantConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class AudiocodesMediantSpecification {

    /**
     * This is built once during class initialization, on a throwaway instance, and reused
     * afterwards.
     */
    private static final DeviceFamilySpecification instance = new AudiocodesMediantSpecification().build();

    private DeviceFamilySpecification build() {

        // Pagination is declared as used, with the generic "more" regex for detection. A separate
        // remover deletes matching markers from the output by replacing them with an empty string.
        return DeviceFamilySpecification.builder()

                .compatibleDevice(DeviceType.AUDIOCODES_MEDIANT)

                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new AudiocodesMediantConfigurePrompt())

                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)

                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.AUDIOCODES_MEDIANT)

                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex(" --MORE-- ?{9}?")
                        .replaceWith("")
                        .build())

                .build();

    }

    /**
     * Every call returns the same object that was built when the class loaded.
     */
    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
