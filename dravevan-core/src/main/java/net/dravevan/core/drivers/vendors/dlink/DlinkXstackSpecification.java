/*
 * Builds, once, the stackable-switch device-family description: a family-specific base prompt, no
 * enable or configure mode, and paging detected with the generic more-pattern and removed by a
 * family-specific pattern. getInstance returns that single shared object to both the backup and
 * the discovery driver.
 */
package net.dravevan.core.drivers.vendors.dlink;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.DlinkXstackPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class DlinkXstackSpecification {

    private static final DeviceFamilySpecification instance = new DlinkXstackSpecification().build();

    private DeviceFamilySpecification build() {
        // Since enable and configure modes are unsupported, no enable or configure prompts or
        // commands are set. The case-insensitive removal pattern deletes a blank line, then a line
        // holding "ESC", "next page", "next entry" and "all", then the two line breaks after it,
        // allowing spaces before each break.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.DLINK_XSTACK_SWITCH)
                .basePrompt(new DlinkXstackPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex("(?i)\\n\\n.+ESC.+next page.+next entry.+all *\\n *\\n")
                                .replaceWith("")
                                .build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return DlinkXstackSpecification.instance;
    }
    
}
