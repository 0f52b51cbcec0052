/*
 * Builds the Planet device family description once, during class initialization, and hands that
 * single object out through getInstance to the backup and discovery drivers. It sets the covered
 * device types, the generic prompts, the generic enable and configure commands, and how paging is
 * detected and removed.
 */
package net.dravevan.core.drivers.vendors.planet;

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

public final class PlanetSpecification {

    private static final DeviceFamilySpecification instance = new PlanetSpecification().build();

    private DeviceFamilySpecification build() {
        // Both PLANET_DSLAM and PLANET_SWITCH are listed, the two types the discovery driver can
        // return. The remover's case-insensitive regex takes a more marker standing alone on its
        // line, with or without the inner spaces. So "\n-- More --\n" or "\n--more--\n" becomes a
        // single "\n", which keeps the lines around it apart.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.PLANET_DSLAM)
                .compatibleDevice(DeviceType.PLANET_SWITCH)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("(?i)\\n-- ?more ?--\\n")
                        .replaceWith("\n")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
