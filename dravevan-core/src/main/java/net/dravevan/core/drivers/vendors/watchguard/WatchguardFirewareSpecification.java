/*
 * Builds one Fireware CLI description when the class loads and hands the same object to both
 * Fireware drivers through getInstance.
 */
package net.dravevan.core.drivers.vendors.watchguard;

import net.dravevan.core.cli.prompts.base.WatchguardFirewarePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class WatchguardFirewareSpecification {

    private static final DeviceFamilySpecification instance = new WatchguardFirewareSpecification().build();

    /**
     * With enable mode and pagination both off, no enabled prompt, enable command, paging suffix
     * or pagination remover is set.
     */
    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.WATCHGUARD_FIREWARE)
                .basePrompt(new WatchguardFirewarePrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
