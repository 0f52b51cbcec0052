/*
 * Passes the generic base, enable, mode and configure prompts and EDGECORE_SWITCH_2 to
 * EdgecoreSwitchSpecification, so this family differs from Switch1 only in prompts and type. The
 * specification is built once, during class initialization, and getInstance returns it.
 */
package net.dravevan.core.drivers.vendors.edgecore;

import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class EdgecoreSwitch2Specification extends EdgecoreSwitchSpecification {

    /**
     * These static fields are declared above instance, so they are already assigned when its
     * initializer runs. Reordering them would hand nulls to the constructor.
     */
    private static final PromptDefinition basePrompt = new GenericBasePrompt();
    private static final PromptDefinition enabledPrompt = new GenericEnablePrompt();
    private static final PromptDefinition modePrompt = new GenericModePrompt();
    private static final PromptDefinition configurePrompt = new GenericConfigurePrompt();
    private static final DeviceType deviceType = DeviceType.EDGECORE_SWITCH_2;
    private static final DeviceFamilySpecification instance = new EdgecoreSwitch2Specification(basePrompt, enabledPrompt, modePrompt, configurePrompt, deviceType).build();

    /**
     * The constructor is private, so objects of this class are created only here, to call build().
     */
    private EdgecoreSwitch2Specification(PromptDefinition basePrompt, PromptDefinition enabledPrompt, PromptDefinition modePrompt, PromptDefinition configurePrompt, DeviceType deviceType) {
        super(basePrompt, enabledPrompt, modePrompt, configurePrompt, deviceType);
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
