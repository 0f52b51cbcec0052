/*
 * Builds the one SonicOS family specification at class initialisation, and both the discovery and
 * backup drivers share it. It declares a dedicated prompt and no enable or configure modes. Paging
 * is detected with the generic more pattern and then removed from captured text.
 */
package net.dravevan.core.drivers.vendors.sonicwall;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.SonicosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class SonicosSpecification {

    private final static DeviceFamilySpecification instance;

    static {
        instance = new SonicosSpecification().build();
    }

    private DeviceFamilySpecification build() {
        // The remover replaces the --MORE-- marker with an empty string, so "a--MORE--b" becomes
        // "ab". The marker has no regex metacharacters, so it matches literally.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.SONICWALL)
                .pagingLimit(2000)
                .basePrompt(new SonicosPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("--MORE--")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
