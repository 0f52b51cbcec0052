/*
 * Builds the device-family description for the second switch variant. It uses generic base,
 * enable, mode and configure prompts, enable and configure support with generic commands, and
 * paging that is always on. The object is built once during class initialisation, and getInstance
 * hands the same object to every caller.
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

/**
 * One specification for the second Dell PowerConnect variant, the switches that report "Machine
 * Type: PowerConnect ..." in "show system" (e.g. PowerConnect 6248). Built once at class load and
 * shared by both drivers.
 */
public final class DellPowerconnect2Specification {
    /**
     * An instance of this class exists only to reach the private build method, and only the built
     * specification is kept.
     */
    private static final DeviceFamilySpecification instance = new DellPowerconnect2Specification().build();

    private DeviceFamilySpecification build() {
        // The remover matches '--More-- or (q)uit', then a '\n', a line of one or more spaces and
        // another '\n', and deletes that text. Line breaks are matched as '\n' only.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.DELL_POWERCONNECT_VAR2)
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
