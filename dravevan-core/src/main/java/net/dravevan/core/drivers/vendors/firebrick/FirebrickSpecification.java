/*
 * Holds the single DeviceFamilySpecification for FIREBRICK devices, built once when the class
 * loads and shared through getInstance.
 */
package net.dravevan.core.drivers.vendors.firebrick;

import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class FirebrickSpecification {

    private static final DeviceFamilySpecification instance = new FirebrickSpecification().build();

    private DeviceFamilySpecification build() {
        // Only a base prompt is set. Enable and configure modes are off and paging is declared
        // unused, so no pager regex or remover is given.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.FIREBRICK)
                .basePrompt(new GenericBasePrompt())
                .supportsEnableMode(false).supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
