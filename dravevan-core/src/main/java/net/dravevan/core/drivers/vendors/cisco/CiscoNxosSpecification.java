/*
 * Builds, once when the class loads, the shared family description for NX-OS. It covers the MDS,
 * Nexus and generic NX-OS types with generic prompts for all four states, the generic enable and
 * terminal-configure commands, and paging detected by the generic more regex.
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

public final class CiscoNxosSpecification {
    private static final DeviceFamilySpecification instance = new CiscoNxosSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.CISCO_MDS)
                .compatibleDevice(DeviceType.CISCO_NEXUS)
                .compatibleDevice(DeviceType.CISCO_NXOS)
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
                        .paginationRegex("--[Mm]ore-- ?\\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
