/*
 * Builds the single shared family specification for Dell FTOS, Force10 RTOS and RTOS devices when
 * the class is initialised, and returns it from getInstance. It lists three compatible types with
 * generic prompts and generic enable and configure commands. It declares paging with the generic
 * more regex and a remover for this family's pager text.
 */
package net.dravevan.core.drivers.vendors.dell;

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

public final class DellFtosRtosSpecification {
    private static final DeviceFamilySpecification instance = new DellFtosRtosSpecification().build();

    private DeviceFamilySpecification build() {
        // These are exactly the three types that DellFtosRtosDiscoveryDriver can report, so
        // whichever one it picks is covered by this specification.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.DELL_FORCE10_RTOS)
                .compatibleDevice(DeviceType.DELL_FTOS)
                .compatibleDevice(DeviceType.DELL_RTOS)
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
                        .paginationRegex("--More-- {8}")
                        .replaceWith("")
                        .build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
