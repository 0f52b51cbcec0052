/*
 * Builds, once at class initialisation, the family specification that both the backup and
 * discovery drivers share. It declares a generic base prompt and no enable or configure mode.
 * Paging is detected by the generic more pattern and removed by a pattern specific to this family.
 */
package net.dravevan.core.drivers.vendors.zhone;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class ZhoneMxkSpecification {

    /**
     * Built eagerly through a throwaway instance, so getInstance always returns this same object.
     */
    private static final DeviceFamilySpecification instance = new ZhoneMxkSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.ZHONE_MXK)
                .basePrompt(new GenericBasePrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("(?im)^<space.+?next page.+?next line.+?quit {63}")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
