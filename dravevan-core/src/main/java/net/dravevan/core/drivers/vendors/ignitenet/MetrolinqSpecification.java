/*
 * Builds once, at class load, the shared specification for the Metrolinq family: a single base
 * prompt, with enable mode, configure mode and pagination all declared absent. getInstance returns
 * that one object.
 */
package net.dravevan.core.drivers.vendors.ignitenet;

import net.dravevan.core.cli.prompts.base.IgnitenetMetrolinqPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class MetrolinqSpecification {

    private static final DeviceFamilySpecification instance;

    static {
        // The temporary instance only serves to call build.
        instance = new MetrolinqSpecification().build();
    }

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.IGNITENET_METROLINQ)
                .basePrompt(new IgnitenetMetrolinqPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
