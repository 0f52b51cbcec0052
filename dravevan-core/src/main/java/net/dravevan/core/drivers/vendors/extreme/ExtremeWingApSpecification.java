/*
 * Builds the one shared DeviceFamilySpecification for WiNG access points. It uses generic prompts
 * for every level, generic enable and configure commands, and detects paging with the generic
 * more-prompt.
 */
package net.dravevan.core.drivers.vendors.extreme;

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

public final class ExtremeWingApSpecification {

    /**
     * This is built eagerly in the static initialiser and shared by both WiNG drivers through
     * getInstance.
     */
    private final static DeviceFamilySpecification instance = new ExtremeWingApSpecification().build();

    /**
     * The remover needs exactly ten spaces after "--More--". With fewer spaces nothing is removed,
     * and with more spaces only the first ten go.
     */
    private DeviceFamilySpecification build() {
        //@formatter:off
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.EXTREME_WING_AP)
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
                .paginationRemover(PaginationRemover
                        .builder()
                        .paginationRegex("--More-- {10}") // --More--          < space characters 10x
                        .replaceWith("")
                        .build())
                .build();
        //@formatter:on
    }

    /**
     * Returns the same shared instance on every call.
     */
    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
