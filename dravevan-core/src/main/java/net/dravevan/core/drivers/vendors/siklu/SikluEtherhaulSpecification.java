/*
 * Describes the Etherhaul CLI for both drivers of this family: a generic prompt, no enable or
 * configure modes, and no paging.
 */
package net.dravevan.core.drivers.vendors.siklu;

import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class SikluEtherhaulSpecification {

    private static final DeviceFamilySpecification instance;

    static {
        // The private build runs only from this initialiser, so getInstance returns this same
        // object on every call.
        instance = new SikluEtherhaulSpecification().build();
    }

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.SIKLU_ETHERHAUL)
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
