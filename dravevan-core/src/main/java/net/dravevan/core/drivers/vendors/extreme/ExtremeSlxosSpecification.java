/*
 * Builds the one shared DeviceFamilySpecification for SLX-OS devices. It has a vendor-specific
 * base prompt and no enable or configure mode, and paging ends on either a more-prompt or a lone
 * "(END)" line.
 */
package net.dravevan.core.drivers.vendors.extreme;

import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.ExtremeSlxosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class ExtremeSlxosSpecification {

    /**
     * Combines the generic more-prompt with a line holding only "(END)". (?m) makes ^ and $ line
     * anchors for that alternative only, and (?-m) switches it back off. Only the pattern text is
     * reused, so flags used to compile GENERIC_MORE_REGEX are not carried over.
     */
    private final static Pattern PAGINATION_REGEX = Pattern.compile(CliConstants.GENERIC_MORE_REGEX.pattern() + "|(?m)^\\(END\\)$(?-m)");
    /**
     * This field must stay below PAGINATION_REGEX. Static fields initialise in textual order, and
     * build() would otherwise read a null pattern.
     */
    private final static DeviceFamilySpecification instance = new ExtremeSlxosSpecification().build();

    //@formatter:off
    private DeviceFamilySpecification build() {
        // This remover deletes only the literal "--More--" text. Surrounding spaces and any
        // "(END)" line are left in the output.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.EXTREME_SLXOS)
                .basePrompt(new ExtremeSlxosPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(PAGINATION_REGEX)
                .paginationRemover(PaginationRemover.builder().paginationRegex("--More--").replaceWith("").build())
                .build();
    }
    //@formatter:on

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
