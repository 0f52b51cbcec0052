/*
 * Builds the one shared DeviceFamilySpecification for ExtremeXOS. It has a vendor-specific base
 * prompt and no enable or configure mode. Paging is detected with the generic pattern, and the XOS
 * continue prompt is stripped from the output.
 */
package net.dravevan.core.drivers.vendors.extreme;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.ExtremeXosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class ExtremeXosSpecification {

    /**
     * This is built eagerly in the static initialiser and shared by both XOS drivers.
     */
    private final static DeviceFamilySpecification instance = new ExtremeXosSpecification().build();

    //@formatter:off
    private DeviceFamilySpecification build() {
        // The trailing space and newline are each optional, so "...quit: \n", "...quit:" and
        // "...quit:\n" are all removed whole. < and > are literal characters in the regex.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.EXTREME_XOS)
                .basePrompt(new ExtremeXosPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("Press <SPACE> to continue or <Q> to quit: ?\n?") // Press <SPACE> to continue or <Q> to quit:
                        .replaceWith("")
                        .build())
                .build();
    }
    //@formatter:on

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
