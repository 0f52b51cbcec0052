/*
 * Builds the shared DeviceFamilySpecification for FORTINET_FORTIOS once at class load. It uses a
 * FortiOS-specific base prompt, has no enable or configure mode, and detects paging with
 * GENERIC_MORE_REGEX.
 */
package net.dravevan.core.drivers.vendors.fortinet;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.FortinetFortiosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class FortiosSpecification {

    private static final DeviceFamilySpecification instance = new FortiosSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover deletes "--More--" followed by one or two spaces, a newline, one or more
        // spaces and another newline, as in "--More-- \n   \n". The match is replaced with an
        // empty string.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.FORTINET_FORTIOS)
                .basePrompt(new FortinetFortiosPrompt())
                .supportsEnableMode(false).supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES).paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("--More-- {1,2}\\n +\\n").replaceWith("").build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
