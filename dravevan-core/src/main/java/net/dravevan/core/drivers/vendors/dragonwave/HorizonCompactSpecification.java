/*
 * Builds, once, the device-family description shared by the HorizonCompact backup and discovery
 * drivers: a family-specific base prompt, no enable or configure mode, and paging detected with
 * the generic more-pattern and removed by a family-specific pattern. getInstance returns that one
 * object on every call.
 */
package net.dravevan.core.drivers.vendors.dragonwave;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.DragonwaveHorizonCompactPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class HorizonCompactSpecification {

    private static final DeviceFamilySpecification instance = new HorizonCompactSpecification().build();

    private DeviceFamilySpecification build() {
        // The removal pattern deletes a pause banner made of one or more '<', the text " Press any
        // key to continue ", one or more '>', and the line break after it, so "<< Press any key to
        // continue >>\n" becomes "".
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.DRAGONWAVE_HORIZON_COMPACT)
                .basePrompt(new DragonwaveHorizonCompactPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex("<+ Press any key to continue >+\\n")
                                .replaceWith("")
                                .build()
                )
                .build();
    }

    /**
     * Returns the prebuilt instance; nothing is built per call.
     */
    public static DeviceFamilySpecification getInstance() {
        return HorizonCompactSpecification.instance;
    }

}
