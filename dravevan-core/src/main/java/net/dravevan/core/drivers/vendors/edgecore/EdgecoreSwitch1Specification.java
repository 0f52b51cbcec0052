/*
 * Passes the Edgecore-specific base, enable, mode and configure prompts and EDGECORE_SWITCH_1 to
 * EdgecoreSwitchSpecification, whose build produces the DeviceFamilySpecification. That result is
 * built once, during class initialization, and getInstance returns it.
 */
package net.dravevan.core.drivers.vendors.edgecore;

import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.cli.prompts.base.EdgecoreBasePrompt;
import net.dravevan.core.cli.prompts.configure.EdgecoreConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.EdgecoreEnablePrompt;
import net.dravevan.core.cli.prompts.mode.EdgecoreModePrompt;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class EdgecoreSwitch1Specification extends EdgecoreSwitchSpecification {

    /**
     * These static fields are declared above instance, so they are already assigned when its
     * initializer runs. Moving instance above them would pass nulls to the constructor.
     */
    private static final PromptDefinition basePrompt = new EdgecoreBasePrompt();
    private static final PromptDefinition enabledPrompt = new EdgecoreEnablePrompt();
    private static final PromptDefinition modePrompt = new EdgecoreModePrompt();
    private static final PromptDefinition configurePrompt = new EdgecoreConfigurePrompt();
    private static final DeviceType deviceType = DeviceType.EDGECORE_SWITCH_1;
    private static final DeviceFamilySpecification instance = new EdgecoreSwitch1Specification(basePrompt, enabledPrompt, modePrompt, configurePrompt, deviceType).build();

    /**
     * The constructor is private, so objects of this class are created only here, to call build().
     */
    private EdgecoreSwitch1Specification(PromptDefinition basePrompt, PromptDefinition enabledPrompt, PromptDefinition modePrompt, PromptDefinition configurePrompt, DeviceType deviceType) {
        super(basePrompt, enabledPrompt, modePrompt, configurePrompt, deviceType);
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
