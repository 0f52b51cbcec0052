/*
 * Holds the single shared description of the ScreenOS CLI used by both ScreenOS drivers. One
 * specification covers two device types, only a base prompt is defined, and paged output is
 * detected and cleaned.
 */
package net.dravevan.core.drivers.vendors.netscreen;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.ScreenosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class ScreenosSpecification {

    /**
     * Created at class initialisation; getInstance hands out this same object.
     */
    private static final DeviceFamilySpecification instance = new ScreenosSpecification().build();

    private DeviceFamilySpecification build() {

        // Enable and configure modes are both off, so no prompts are given for them. The remover
        // deletes "--- more ---" together with the 14 spaces after it.
        return DeviceFamilySpecification.builder()
                /*
                 * Device compatibility
                 */
                .compatibleDevice(DeviceType.JUNIPER_NETSCREEN)
                .compatibleDevice(DeviceType.SCREENOS)

                /*
                 * Cli prompts
                 */
                .basePrompt(new ScreenosPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                /*
                 * Cli pagination
                 */
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("--- more --- {14}").replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
