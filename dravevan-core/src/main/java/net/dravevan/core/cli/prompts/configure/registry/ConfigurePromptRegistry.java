/*
 * Builds one shared registry of configure-mode prompt definitions: one per supported device
 * family, plus a generic one. The static field creates the instance when the class is initialized,
 * and the private constructor fills it through the inherited registerPrompt. Callers therefore get
 * a fully populated registry from getInstance with no setup call.
 */
package net.dravevan.core.cli.prompts.configure.registry;

import net.dravevan.core.cli.prompts.PromptRegistry;
import net.dravevan.core.cli.prompts.configure.ArubaWifiController1ConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.ArubaWifiController2ConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.AudiocodesMediantConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.CiscoAsaConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.CiscoAsaTdConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.CiscoIosXrConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.EdgecoreConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.Hp1920sConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.IgnitenetFusionswitchConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.JuniperJunosConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.MlnxosConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.NetonixConfigurePrompt;
import net.dravevan.core.cli.prompts.configure.UbntEsConfigurePrompt;

public final class ConfigurePromptRegistry extends PromptRegistry {

    /**
     * Created eagerly during class initialization, which the JVM runs once and guards. Every
     * caller of getInstance therefore sees the same object, already filled by the constructor.
     */
    private static final ConfigurePromptRegistry instance = new ConfigurePromptRegistry();

    /**
     * Private, so no second registry can be built. Each definition is a new object passed straight
     * to registerPrompt and not held anywhere else in this class.
     */
    private ConfigurePromptRegistry() {
        registerPrompt(new ArubaWifiController1ConfigurePrompt());
        registerPrompt(new ArubaWifiController2ConfigurePrompt());

        registerPrompt(new AudiocodesMediantConfigurePrompt());

        registerPrompt(new CiscoAsaConfigurePrompt());
        registerPrompt(new CiscoAsaTdConfigurePrompt());
        registerPrompt(new CiscoIosXrConfigurePrompt());

        registerPrompt(new EdgecoreConfigurePrompt());

        registerPrompt(new GenericConfigurePrompt());

        registerPrompt(new Hp1920sConfigurePrompt());

        registerPrompt(new IgnitenetFusionswitchConfigurePrompt());

        registerPrompt(new JuniperJunosConfigurePrompt());

        registerPrompt(new MlnxosConfigurePrompt());

        registerPrompt(new NetonixConfigurePrompt());

        registerPrompt(new UbntEsConfigurePrompt());
    }

    /**
     * Returns the single shared registry. It needs no locking, because the instance is assigned
     * during class initialization.
     */
    public static ConfigurePromptRegistry getInstance() {
        return instance;
    }
}
