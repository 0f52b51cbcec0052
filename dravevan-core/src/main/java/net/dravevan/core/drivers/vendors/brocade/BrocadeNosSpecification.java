/*
 * Builds, once, the Brocade NOS CLI description shared by the NOS backup and discovery drivers.
 * Unlike the other families here, it declares all four generic prompts (base, enable, mode and
 * configure) and supports both enable and configure mode. Paged output is detected with the
 * generic More regex and cleaned with a fixed-width remover.
 */
package net.dravevan.core.drivers.vendors.brocade;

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

public final class BrocadeNosSpecification {

    /**
     * Created eagerly when the class initialises. getInstance hands out this single instance to
     * every caller.
     */
    private static final DeviceFamilySpecification instance = new BrocadeNosSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover pattern "--More-- {8}" matches "--More--" followed by exactly eight spaces,
        // and removes that run. This differs from the Blonder Tongue remover, which expects a
        // leading space and twelve trailing spaces.
        return DeviceFamilySpecification.builder()
        .compatibleDevice(DeviceType.BROCADE_NOS)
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
                .paginationRegex("--More-- {8}").replaceWith("").build())
        .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
