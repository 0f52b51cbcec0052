package net.dravevan.core.drivers.vendors.hp;

import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Shared specification for HP_BLADESYSTEM, the Onboard Administrator CLI (prompt "OA-...>"). Only a
 * base prompt is defined. There is no enable mode, no configure mode and no pager handling.
 */
public final class HpBladesystemSpecification {

    private static final DeviceFamilySpecification instance = new HpBladesystemSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.HP_BLADESYSTEM)
                .basePrompt(new GenericBasePrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
