/*
 * Holds the single, eagerly built description of the Cisco ASA CLI that the ASA drivers share. It
 * covers the base, enable, mode and configure prompts, the generic enable and terminal configure
 * commands, and how paging is detected and removed.
 */
package net.dravevan.core.drivers.vendors.cisco;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.CiscoAsaBasePrompt;
import net.dravevan.core.cli.prompts.configure.CiscoAsaConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.CiscoAsaEnablePrompt;
import net.dravevan.core.cli.prompts.mode.CiscoAsaModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CiscoAsaSpecification {

    /**
     * Built once at class initialisation; getInstance hands every caller this same object.
     */
    private static final DeviceFamilySpecification instance = new CiscoAsaSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover deletes each '<--- More --->' marker together with the newline, the line of
        // exactly 14 spaces and the newline that follow it, so paged output joins without extra
        // lines.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.CISCO_ASA)

                .basePrompt(new CiscoAsaBasePrompt())
                .enabledPrompt(new CiscoAsaEnablePrompt())
                .modePrompt(new CiscoAsaModePrompt())
                .configurePrompt(new CiscoAsaConfigurePrompt())

                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)

                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)

                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover
                        .builder()
                        .paginationRegex("<--- More --->\\n {14}\\n")
                        .replaceWith("").build())

                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
