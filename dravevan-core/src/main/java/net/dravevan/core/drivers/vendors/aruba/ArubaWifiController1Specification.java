/*
 * Builds the CLI v.1 controller specification once, when the class is initialised, by passing the
 * four v.1 prompt definitions and the v.1 device type to the shared base constructor. The base
 * build method then adds the common enable, configure and pagination settings and returns the
 * finished DeviceFamilySpecification.
 */
package net.dravevan.core.drivers.vendors.aruba;

import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.cli.prompts.base.ArubaWifiController1BasePrompt;
import net.dravevan.core.cli.prompts.configure.ArubaWifiController1ConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.ArubaWifiController1EnablePrompt;
import net.dravevan.core.cli.prompts.mode.ArubaWifiController1ModePrompt;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Specification singleton for Aruba Wifi Controller device (CLI v.1)
 *
 */

public final class ArubaWifiController1Specification extends ArubaWifiControllerSpecification {

    private static final PromptDefinition basePrompt = new ArubaWifiController1BasePrompt();

    private static final PromptDefinition enabledPrompt = new ArubaWifiController1EnablePrompt();

    private static final PromptDefinition modePrompt = new ArubaWifiController1ModePrompt();

    private static final PromptDefinition configurePrompt = new ArubaWifiController1ConfigurePrompt();

    /**
     * Must stay below the four prompt fields, because static initialisers run in textual order;
     * placed above them, the constructor would receive null prompts.
     */
    private static final DeviceFamilySpecification instance = new ArubaWifiController1Specification().build();

    private ArubaWifiController1Specification() {
        super(basePrompt, enabledPrompt, modePrompt, configurePrompt, DeviceType.ARUBA_WIRELESS_CONTROLLER_1);
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
