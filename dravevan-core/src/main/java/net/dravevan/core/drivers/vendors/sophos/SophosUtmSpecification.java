/*
 * Holds one DeviceFamilySpecification for Sophos UTM, built once and returned by getInstance to
 * the backup and discovery drivers alike. It declares no enable mode, no configure mode and no
 * pagination.
 */
package net.dravevan.core.drivers.vendors.sophos;

import net.dravevan.core.cli.prompts.base.SophosUtmPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class SophosUtmSpecification {

    /**
     * Static initialisation runs build once, so every caller shares the same object.
     */
    private static final DeviceFamilySpecification instance = new SophosUtmSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.SOPHOS_UTM)
                .basePrompt(new SophosUtmPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
