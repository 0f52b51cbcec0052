/*
 * Defines the Turris OS family as a plain shell with only a base prompt, with no enable or
 * configure modes and no pagination, so drivers send commands directly and read the output as it
 * comes. One instance is built when the class loads and is shared.
 */
package net.dravevan.core.drivers.vendors.turris;

import net.dravevan.core.cli.prompts.base.TurrisLinuxPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class TurrisLinuxSpecification {

    private static final DeviceFamilySpecification instance = new TurrisLinuxSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.TURRIS_OS)
                .basePrompt(new TurrisLinuxPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
