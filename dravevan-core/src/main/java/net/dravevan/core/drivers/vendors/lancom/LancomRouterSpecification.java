/*
 * Builds the LANCOM router description shared by both LANCOM drivers once, when the class loads.
 * It sets the router's prompt and turns off enable mode, configure mode and paging.
 */
package net.dravevan.core.drivers.vendors.lancom;

import net.dravevan.core.cli.prompts.base.LancomPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class LancomRouterSpecification {

    private final static DeviceFamilySpecification instance;

    static {
        // Created in the static initialiser, so getInstance returns one shared object.
        instance = new LancomRouterSpecification().build();
    }

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.LANCOM_ROUTER)
                .basePrompt(new LancomPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
