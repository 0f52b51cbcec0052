/*
 * Keeps a single shared registry of CLI mode prompts that is built once when the class is
 * initialised. The private constructor passes twelve prompt objects, one per device family plus a
 * generic one, to the inherited registerPrompt. Callers reach the populated registry only through
 * getInstance.
 */
package net.dravevan.core.cli.prompts.mode.registry;

import net.dravevan.core.cli.prompts.PromptRegistry;
import net.dravevan.core.cli.prompts.mode.ArubaWifiController1ModePrompt;
import net.dravevan.core.cli.prompts.mode.ArubaWifiController2ModePrompt;
import net.dravevan.core.cli.prompts.mode.CiscoAsaModePrompt;
import net.dravevan.core.cli.prompts.mode.CiscoIosXrModePrompt;
import net.dravevan.core.cli.prompts.mode.EdgecoreModePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.cli.prompts.mode.H3cModePrompt;
import net.dravevan.core.cli.prompts.mode.Hp1920sModePrompt;
import net.dravevan.core.cli.prompts.mode.IgnitenetFusionswitchModePrompt;
import net.dravevan.core.cli.prompts.mode.MlnxosModePrompt;
import net.dravevan.core.cli.prompts.mode.NetonixModePrompt;
import net.dravevan.core.cli.prompts.mode.UbntEsModePrompt;

public final class ModePromptRegistry extends PromptRegistry {

    /**
     * The instance is created eagerly while the class initialises, so the JVM builds it once and
     * it is fully populated before getInstance can return it.
     */
    private static final ModePromptRegistry instance = new ModePromptRegistry();

    /**
     * The constructor is private, so no other instance can be made and every caller shares this
     * one set of registered prompts.
     */
    private ModePromptRegistry() {
        registerPrompt(new ArubaWifiController1ModePrompt());
        registerPrompt(new ArubaWifiController2ModePrompt());
        registerPrompt(new CiscoAsaModePrompt());
        registerPrompt(new CiscoIosXrModePrompt());
        registerPrompt(new EdgecoreModePrompt());
        registerPrompt(new GenericModePrompt());
        registerPrompt(new H3cModePrompt());
        registerPrompt(new Hp1920sModePrompt());
        registerPrompt(new IgnitenetFusionswitchModePrompt());
        registerPrompt(new MlnxosModePrompt());
        registerPrompt(new NetonixModePrompt());
        registerPrompt(new UbntEsModePrompt());
    }

    public static ModePromptRegistry getInstance() {
        return instance;
    }
}
