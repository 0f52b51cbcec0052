/*
 * Provides the single DeviceFamilySpecification used by both MLNX-OS drivers. It declares one
 * compatible device type, MLNX-OS-specific prompt classes, the generic enable and
 * configure-terminal commands, and how paging is detected and removed.
 */
package net.dravevan.core.drivers.vendors.mellanox;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.MlnxosBasePrompt;
import net.dravevan.core.cli.prompts.configure.MlnxosConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.MlnxosEnablePrompt;
import net.dravevan.core.cli.prompts.mode.MlnxosModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class MlnxosSpecification {

    /**
     * Created once during class initialisation and handed out unchanged by getInstance.
     */
    private static final DeviceFamilySpecification instance = new MlnxosSpecification().build();

    private DeviceFamilySpecification build() {

        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.MELLANOX_MLNXOS)
                .basePrompt(new MlnxosBasePrompt())
                .enabledPrompt(new MlnxosEnablePrompt())
                .modePrompt(new MlnxosModePrompt())
                .configurePrompt(new MlnxosConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex("(?m)^(?-m)lines \\d+-\\d+(?:\\/\\d+ \\(END\\))? ?\\n")
                                .replaceWith("")
                                .build()
                ).build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
