/*
 * Builds the single DeviceFamilySpecification for HPE Virtual Connect. It has one base prompt, no
 * enable or configure mode, and no pagination, so no pager regex or remover is set.
 */
package net.dravevan.core.drivers.vendors.hp;

import net.dravevan.core.cli.prompts.base.HpeVirtualConnectPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

final public class HpeVirtualConnectSpecification {

    /**
     * Created once at class load; both Virtual Connect drivers receive this same object.
     */
    private static final DeviceFamilySpecification instance = new HpeVirtualConnectSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.HPE_VIRTUALCONNECT)
                .basePrompt(new HpeVirtualConnectPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
