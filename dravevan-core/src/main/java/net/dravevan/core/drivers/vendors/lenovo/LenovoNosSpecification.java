/*
 * Holds the single DeviceFamilySpecification shared by the Lenovo NOS backup and discovery
 * drivers. It lists both Lenovo device types, uses the generic prompts and the generic enable and
 * configure-terminal commands, and says how paging markers are detected and removed from output.
 */
package net.dravevan.core.drivers.vendors.lenovo;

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

public final class LenovoNosSpecification {

    /**
     * Built once when the class initialises, and getInstance returns this same object to every
     * caller.
     */
    private static final DeviceFamilySpecification instance = new LenovoNosSpecification().build();

    private DeviceFamilySpecification build() {

        // Paging is detected with the shared generic more-pattern. Each "--More--" at the start of
        // a line followed by exactly eight spaces is then deleted, so the eight-space padding is
        // removed together with the marker.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.LENOVO_RACKSWITCH)
                .compatibleDevice(DeviceType.LENOVO_FLEX_SYSTEM_FABRIC)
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
                        .paginationRegex("(?m)^(?-m)--More-- {8}")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
