/*
 * Defines the shared EdgeSwitch and EdgePoint family: both device types it covers, the four prompt
 * kinds, the generic enable and configure commands, and paging handling. The specification is
 * built once at class initialisation, and getInstance hands it to the EdgeSwitch backup and
 * discovery drivers.
 */
package net.dravevan.core.drivers.vendors.ubnt;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.UbntEsBasePrompt;
import net.dravevan.core.cli.prompts.configure.UbntEsConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.UbntEsEnablePrompt;
import net.dravevan.core.cli.prompts.mode.UbntEsModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class UbntEdgeswitchSpecification {

    private static final DeviceFamilySpecification instance = new UbntEdgeswitchSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.UBNT_EP)
                .compatibleDevice(DeviceType.UBNT_ES)
                .basePrompt(new UbntEsBasePrompt())
                .enabledPrompt(new UbntEsEnablePrompt())
                .modePrompt(new UbntEsModePrompt())
                .configurePrompt(new UbntEsConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover
                        .builder()
                        .paginationRegex("--More-- or \\(q\\)uit\\n +\\n")
                        .replaceWith("")
                        .build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
