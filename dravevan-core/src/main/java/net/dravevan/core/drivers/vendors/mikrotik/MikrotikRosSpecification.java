/*
 * Holds one DeviceFamilySpecification for RouterOS, built at class load and shared through
 * getInstance with both RouterOS drivers. It uses a RouterOS-specific base prompt, declares
 * neither enable nor configure mode, and turns on paging with a detection regex and a remover.
 */
package net.dravevan.core.drivers.vendors.mikrotik;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.MikrotikRosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class MikrotikRosSpecification {

    private static final DeviceFamilySpecification instance = new MikrotikRosSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
            .compatibleDevice(DeviceType.MKT_ROUTEROS)
            .basePrompt(new MikrotikRosPrompt())
            .supportsEnableMode(false)
            .supportsConfigureMode(false)
            .usesPagination(CliPagingUsed.YES)
            .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
            .paginationRemover(PaginationRemover.builder()
                .paginationRegex("-- \\[Q quit\\|D dump\\|down\\]\\n")
                .replaceWith("")
                .build())
            .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
