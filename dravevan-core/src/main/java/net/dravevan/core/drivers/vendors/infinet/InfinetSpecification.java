/*
 * Builds the device-family description shared by the InfiNet drivers once, when the class loads.
 * It sets WANFleX compatibility and its prompt, turns off enable and configure mode, and has
 * paging detected by the generic more regex and removed from output.
 */
package net.dravevan.core.drivers.vendors.infinet;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.InfinetWanflexPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class InfinetSpecification {

    private final static DeviceFamilySpecification instance;

    static {
        // Built in the static initialiser, so every getInstance call returns this same object.
        instance = new InfinetSpecification().build();
    }

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.INFINET_WANFLEX)
                .basePrompt(new InfinetWanflexPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("\n-- more --\n\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
