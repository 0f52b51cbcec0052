/*
 * Builds the DeviceFamilySpecification for DRAYTEK_VIGOR: a generic base prompt, no enable or
 * configure mode, and no pagination. It is built once, during class initialization, and
 * getInstance hands out that one shared object.
 */
package net.dravevan.core.drivers.vendors.draytek;

import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class DraytekVigorSpecification {

    /**
     * Eager static initialization means every getInstance call returns this same object.
     */
    private static final DeviceFamilySpecification instance = new DraytekVigorSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.DRAYTEK_VIGOR)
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
