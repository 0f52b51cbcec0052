/*
 * Builds, once, the shared description of the Nokia CLI used by both Nokia drivers, with one
 * device type, a base prompt only, and paging detection and cleanup.
 */
package net.dravevan.core.drivers.vendors.nokia;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.NokiaTimosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class NokiaTimosSpecification {

    private static final DeviceFamilySpecification instance = new NokiaTimosSpecification().build();

    private DeviceFamilySpecification build() {

        // The remover deletes the "Press any key to continue (Q to quit)" text, its newline, and a
        // following line made only of spaces together with that line's newline.
        return DeviceFamilySpecification.builder()
                /*
                 * Device compatibility
                 */
                .compatibleDevice(DeviceType.NOKIA_TIMOS)

                /*
                 * Cli prompts
                 */
                .basePrompt(new NokiaTimosPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                /*
                 * Cli pagination
                 */
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                    .paginationRegex("Press any key to continue \\(Q to quit\\)\\n +\\n").replaceWith("")
                    .build())
                .build();
    }

    /**
     * Returns the object built at class initialisation, never a new one.
     */
    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
