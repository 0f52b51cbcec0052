/*
 * Builds, once, the Brocade FOS CLI description that the FOS backup and discovery drivers share.
 * It declares only a base prompt and no enable, configure or pagination support.
 */
package net.dravevan.core.drivers.vendors.brocade;

import net.dravevan.core.cli.prompts.base.BrocadeFosPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class BrocadeFosSpecification {

    private static final DeviceFamilySpecification instance = new BrocadeFosSpecification().build();

    private DeviceFamilySpecification build() {
        // With usesPagination(CliPagingUsed.NO), no pagination regex or remover is configured, so
        // output is taken as received.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.BROCADE_FOS)
                .basePrompt(new BrocadeFosPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
        .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
