/*
 * Builds the device family specification once, at class initialisation, and hands out that single
 * instance to callers. It sets the base and enable prompts and the enable command, supports enable
 * mode but not configure mode, and declares no CLI pagination.
 */
package net.dravevan.core.drivers.vendors.citrix;

import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.CitrixNetscalerBasePrompt;
import net.dravevan.core.cli.prompts.enable.CitrixNetscalerEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class NetscalerSpecification {

    /**
     * Created through a throwaway instance's private build(), so the specification exists before
     * getInstance() is first called and is never rebuilt.
     */
    private static final DeviceFamilySpecification instance = new NetscalerSpecification().build();

    private DeviceFamilySpecification build() {

        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.CITRIX_NETSCALER)
                .basePrompt(new CitrixNetscalerBasePrompt())
                .enabledPrompt(new CitrixNetscalerEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.CITRIX_NETSCALER)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
