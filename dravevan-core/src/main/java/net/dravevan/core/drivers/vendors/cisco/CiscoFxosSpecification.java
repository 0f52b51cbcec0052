/*
 * Builds, once when the class loads, the shared family description for Cisco FXOS hardware of type
 * CISCO_FIREPOWER. It uses its own base prompt, has no enable or configure mode, and pages output
 * that is detected with the generic more regex.
 */
package net.dravevan.core.drivers.vendors.cisco;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.CiscoFxosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CiscoFxosSpecification {

    /**
     * Built eagerly in the static initializer, so every caller of getInstance receives the same
     * object.
     */
    private static final DeviceFamilySpecification instance = new CiscoFxosSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.CISCO_FIREPOWER)
                .basePrompt(new CiscoFxosPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("--[Mm]ore-- ?\\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
