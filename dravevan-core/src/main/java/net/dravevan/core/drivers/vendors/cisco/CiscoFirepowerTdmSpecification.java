/*
 * Describes the Fire Linux OS CLI of Cisco Firepower TDM devices as one shared specification. It
 * sets a generic enable prompt with the Fire Linux enable command and declares no configure mode.
 * Paging is detected with the generic more pattern and removed from captured output.
 */
package net.dravevan.core.drivers.vendors.cisco;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.CiscoFireLinuxosPrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CiscoFirepowerTdmSpecification {

    private static final DeviceFamilySpecification instance = new CiscoFirepowerTdmSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover drops '--More--' or '--more--', an optional trailing space and the newline
        // after it. Configure mode is declared unsupported, so no configure prompt or command is
        // given.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.CISCO_FIREPOWER_FIRE_OS_TDM)

                .basePrompt(new CiscoFireLinuxosPrompt())
                .enabledPrompt(new GenericEnablePrompt())

                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.CISCO_FIRELINUX)

                .supportsConfigureMode(false)

                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("--[Mm]ore-- ?\\n")
                        .replaceWith("").build())

                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
