/*
 * Builds the CLI v.2 controller specification once, when the class is initialised, by passing the
 * four v.2 prompt definitions and the v.2 device type to the shared base constructor. The base
 * build method then adds the common enable, configure and pagination settings and returns the
 * finished DeviceFamilySpecification.
 */
package net.dravevan.core.drivers.vendors.aruba;

import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.cli.prompts.base.ArubaWifiController2BasePrompt;
import net.dravevan.core.cli.prompts.configure.ArubaWifiController2ConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.ArubaWifiController2EnablePrompt;
import net.dravevan.core.cli.prompts.mode.ArubaWifiController2ModePrompt;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Specification singleton for Aruba Wifi Controller device (CLI v.2)
 *
 */

public final class ArubaWifiController2Specification extends ArubaWifiControllerSpecification {

    private static final PromptDefinition basePrompt = new ArubaWifiController2BasePrompt();

    private static final PromptDefinition enabledPrompt = new ArubaWifiController2EnablePrompt();

    private static final PromptDefinition modePrompt = new ArubaWifiController2ModePrompt();

    private static final PromptDefinition configurePrompt = new ArubaWifiController2ConfigurePrompt();

    /**
     * Must stay below the four prompt fields, because static initialisers run in textual order;
     * placed above them, the constructor would receive null prompts.
     */
    private static final DeviceFamilySpecification instance = new ArubaWifiController2Specification().build();

    private ArubaWifiController2Specification() {
        super(basePrompt, enabledPrompt, modePrompt, configurePrompt, DeviceType.ARUBA_WIRELESS_CONTROLLER_2);
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
