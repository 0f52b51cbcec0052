/*
 * Describes the MP CLI as a single shared object: an MP-specific base prompt, no enable or
 * configure mode, and no pagination. Both MP drivers read it through getInstance.
 */
package net.dravevan.core.drivers.vendors.audiocodes;

import net.dravevan.core.cli.prompts.base.AudiocodesMpPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class AudiocodesMpSpecification {

    /**
     * This is built once when the class loads, and the same object is returned on every call.
     */
    private static final DeviceFamilySpecification instance = new AudiocodesMpSpecification().build();

    private DeviceFamilySpecification build() {
        // Only a base prompt is given, since enable and configure modes are declared unsupported.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.AUDIOCODES_MP)

                .basePrompt(new AudiocodesMpPrompt())

                .supportsEnableMode(false)
                .supportsConfigureMode(false)

                .usesPagination(CliPagingUsed.NO)

                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
