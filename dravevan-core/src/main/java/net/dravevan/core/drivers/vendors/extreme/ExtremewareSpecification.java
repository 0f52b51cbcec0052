/*
 * Holds one DeviceFamilySpecification for Extremeware, built during class initialisation and
 * returned by getInstance. The family has no enable or configure mode and uses paging.
 */
package net.dravevan.core.drivers.vendors.extreme;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.ExtremewarePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * @see net.dravevan.core.drivers.definitions.DeviceFamilySpecification
 */
public final class ExtremewareSpecification {

    /**
     * Built once here, so every getInstance call returns this same object. The private build
     * method runs only from this line.
     */
    private static final DeviceFamilySpecification instance = new ExtremewareSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover pattern includes the trailing newline, so the whole space-or-quit prompt
        // line disappears rather than leaving a blank line. Paging itself is detected with the
        // generic more pattern.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.EXTREMEWARE)
                .basePrompt(new ExtremewarePrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("Press <SPACE> to continue or <Q> to quit:\\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
