/*
 * Builds, once per class load, the DeviceFamilySpecification that both CTS FOS drivers read:
 * generic prompts for every mode, generic enable and configure commands, and pagination handling.
 * getInstance hands out that single shared object.
 */
package net.dravevan.core.drivers.vendors.cts;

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

public final class CtsFosSpecification {

    /**
     * Built eagerly in the static initializer, so the specification exists before any driver calls
     * getInstance and is never rebuilt.
     */
    private static final DeviceFamilySpecification instance = new CtsFosSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.CTS_FOS)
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
                        .paginationRegex("(?m)^(?-m)Press Ctrl-C to exit or any key to continue!?\\n{1,3}")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return CtsFosSpecification.instance;
    }
}
