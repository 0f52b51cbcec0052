/*
 * Builds the single DeviceFamilySpecification for TELCOSYS_TMARC devices, shared by the backup and
 * discovery drivers through getInstance. Unlike the Sophos one it declares an enable mode, with
 * its own prompt and enable command, and paginated output: pauses are recognised with the generic
 * more regex and the marks are removed from captured text by a PaginationRemover.
 */
package net.dravevan.core.drivers.vendors.telcosystems;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.TelcosysTmarcBasePrompt;
import net.dravevan.core.cli.prompts.enable.TelcosysTmarcEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class TelcosysTmarcSpecification {

    /**
     * Static initialisation runs build once, so every caller shares the same object.
     */
    private static final DeviceFamilySpecification instance = new TelcosysTmarcSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.TELCOSYS_TMARC)
                .basePrompt(new TelcosysTmarcBasePrompt())
                .enabledPrompt(new TelcosysTmarcEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.TELCOSYS_TMARC)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder().paginationRegex("--More-- {8}").replaceWith("").build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
