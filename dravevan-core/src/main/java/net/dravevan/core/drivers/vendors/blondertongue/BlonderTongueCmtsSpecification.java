/*
 * Builds, once, the CLI description of the Blonder Tongue CMTS family and shares it through a
 * static accessor. The backup driver and the discovery driver both receive this same object. It
 * declares generic base and enable prompts, enable support without configure mode, and paged
 * output that has to be cleaned.
 */
package net.dravevan.core.drivers.vendors.blondertongue;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class BlonderTongueCmtsSpecification {

    /**
     * Built eagerly during class initialisation on a throwaway instance, so getInstance never
     * returns null and never builds twice.
     */
    private static final DeviceFamilySpecification instance = new BlonderTongueCmtsSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover regex " --More-- {12}" matches a space, "--More--" and exactly twelve
        // spaces, because {12} applies only to the space before it. That exact run is replaced
        // with nothing. Detection itself uses the shared generic More regex.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.BLONDER_CMTS)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder().paginationRegex(" --More-- {12}").replaceWith("").build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
