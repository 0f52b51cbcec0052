/*
 * Defines the device family shared by the universal Ubiquiti drivers: five device types, one
 * generic prompt, no enable or configure mode and no pagination. UbntUniversalDiscoveryDriver
 * builds its prompt regex from this base prompt, so changing the prompt changes discovery scoring.
 */
package net.dravevan.core.drivers.vendors.ubnt;

import net.dravevan.core.cli.prompts.base.UbntGenericPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class UbntUniversalSpecification {

    private static final DeviceFamilySpecification instance = new UbntUniversalSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.UBNT_AIRFIBER)
                .compatibleDevice(DeviceType.UBNT_AIRMAX)
                .compatibleDevice(DeviceType.UBNT_TOUGHSWITCH)
                .compatibleDevice(DeviceType.UBNT_UNIFI_AP)
                .compatibleDevice(DeviceType.UBNT_UNIFI_SWITCH)
                .basePrompt(new UbntGenericPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
