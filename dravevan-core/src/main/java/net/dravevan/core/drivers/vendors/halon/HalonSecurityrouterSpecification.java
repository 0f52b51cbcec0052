/*
 * Builds, once at class load, the single specification that both Halon drivers share through
 * getInstance. It declares generic base and enable prompts with a Halon-specific enable command.
 * It also states that the device has no configure mode and no pagination.
 */
package net.dravevan.core.drivers.vendors.halon;

import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class HalonSecurityrouterSpecification {

    private final static DeviceFamilySpecification instance = new HalonSecurityrouterSpecification().build();

    private DeviceFamilySpecification build() {

        // No mode prompt, configure prompt or pagination remover is set, in line with
        // supportsConfigureMode(false) and CliPagingUsed.NO.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.HALON_SECURITYROUTER)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.HALON_SECURITYROUTER)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
