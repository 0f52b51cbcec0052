/*
 * Defines the single device family description shared by both F5 drivers, covering BIG-IP and
 * BIG-IQ. It sets base and enable prompts and the F5 enable command, with no configure mode.
 * Paging uses the generic more pattern, an (END) termination line and a remover for the pager's
 * progress line.
 */
package net.dravevan.core.drivers.vendors.f5;

import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.F5TmosBasePrompt;
import net.dravevan.core.cli.prompts.enable.F5TmosEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * @see net.dravevan.core.drivers.definitions.DeviceFamilySpecification
 */
public final class F5TmosSpecification {

    /**
     * (?m) lets ^ and $ match at line breaks, so only a line consisting solely of (END) counts.
     * (?-m) turns multiline off again.
     */
    private static final Pattern EXTRA_PAGINATION_TERMINATION_REGEX = Pattern.compile("(?m)^\\(END\\)$(?-m)");
    /**
     * Must stay below the pattern: static fields initialise in order, and build reads
     * EXTRA_PAGINATION_TERMINATION_REGEX, which would still be null if this line came first.
     */
    private static final DeviceFamilySpecification instance = new F5TmosSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover deletes progress lines such as '---(less 37%)---' together with their
        // newline.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.F5_BIGIP)
                .compatibleDevice(DeviceType.F5_BIGIQ)
                .basePrompt(new F5TmosBasePrompt())
                .enabledPrompt(new F5TmosEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.F5_TMOS)
                .supportsConfigureMode(false)

                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .extraPaginationTerminationRegex(EXTRA_PAGINATION_TERMINATION_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("---\\(less \\d+%\\)---\\n")
                        .replaceWith("")
                        .build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
