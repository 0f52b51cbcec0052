/*
 * Builds, once when the class loads, the shared family description for IOS-XR. It lists only
 * CISCO_IOS_XR, uses IOS-XR prompt classes for the base, enable, mode and configure states, and
 * shares the generic enable and terminal-configure commands and more regex with IOS.
 */
package net.dravevan.core.drivers.vendors.cisco;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.CiscoIosXrBasePrompt;
import net.dravevan.core.cli.prompts.configure.CiscoIosXrConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.CiscoIosXrEnablePrompt;
import net.dravevan.core.cli.prompts.mode.CiscoIosXrModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CiscoIosXrSpecification {
    private static final DeviceFamilySpecification instance = new CiscoIosXrSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.CISCO_IOS_XR)
                .basePrompt(new CiscoIosXrBasePrompt())
                .enabledPrompt(new CiscoIosXrEnablePrompt())
                .modePrompt(new CiscoIosXrModePrompt())
                .configurePrompt(new CiscoIosXrConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex(" --More-- {11}")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
