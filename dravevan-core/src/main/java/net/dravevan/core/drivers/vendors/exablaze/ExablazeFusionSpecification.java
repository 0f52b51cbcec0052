/*
 * Builds, once at class load, the single DeviceFamilySpecification that the Exablaze Fusion backup
 * and discovery drivers share. It declares the compatible device type, the base and enable
 * prompts, an enable command and no configure mode. It also describes paging: the pipe-more output
 * suffix, the generic more pattern used to detect pages, and a remover for the more markers left
 * in captured text.
 */
package net.dravevan.core.drivers.vendors.exablaze;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.ExablazeFusionBasePrompt;
import net.dravevan.core.cli.prompts.enable.ExablazeFusionEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingSuffix;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class ExablazeFusionSpecification {

    /**
     * Eagerly initialised, so every getInstance call returns this same object; the private build
     * method is reached only from here.
     */
    private static final DeviceFamilySpecification instance = new ExablazeFusionSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover deletes a more marker followed by a space, a newline, 1 to 20 spaces and
        // another newline, so '--More-- \n    \n' becomes empty; with more than 20 spaces there is
        // no match and the marker stays in the output.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.EXABLAZE_SWITCH)
                .basePrompt(new ExablazeFusionBasePrompt())
                .enabledPrompt(new ExablazeFusionEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.EXABLAZE)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .outputPagingSuffix(CliPagingSuffix.PIPE_MORE)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("--More-- \\n {1,20}\\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
