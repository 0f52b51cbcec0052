/*
 * Builds, once during static initialisation, the DeviceFamilySpecification that both Alliedware
 * drivers read. It sets generic base, enable, mode and configure prompts, enables both enable and
 * configure modes, and detects paging with the generic more-regex plus a remover for the leftover
 * marker. getInstance returns that single object on every call.
 */
package net.dravevan.core.drivers.vendors.alliedtelesis;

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

public final class AlliedwareSpecification {

    /**
     * Built through a temporary instance's build call while the class initialises; every
     * getInstance call then returns this same object.
     */
    private static final DeviceFamilySpecification instance = new AlliedwareSpecification().build();

    private DeviceFamilySpecification build() {

        // Unlike the Araknis and Arista families, this one uses the GENERIC_TERMINAL configure
        // command. Its remover pattern "--More--\n" has no anchor or spaces, so the marker must be
        // directly followed by a newline, and it gets an empty replacement string.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.ALLIEDTELESIS_ALLIEDWARE)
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
                                .paginationRegex("--More--\\n")
                                .replaceWith("")
                                .build())
                .build();

    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
