/*
 * Builds one shared registry that holds one instance of each of 23 enable-prompt definitions,
 * listed in alphabetical order by class name. The private constructor registers every definition
 * through the inherited registerPrompt method. The static field, created during class
 * initialisation, is the only instance and is reached through getInstance. Callers never construct
 * or fill the registry themselves, because all registration finishes before the first getInstance
 * call returns.
 */
package net.dravevan.core.cli.prompts.enable.registry;

import net.dravevan.core.cli.prompts.PromptRegistry;
import net.dravevan.core.cli.prompts.enable.ArubaWifiController1EnablePrompt;
import net.dravevan.core.cli.prompts.enable.ArubaWifiController2EnablePrompt;
import net.dravevan.core.cli.prompts.enable.CiscoAsaEnablePrompt;
import net.dravevan.core.cli.prompts.enable.CiscoAsaTdEnablePrompt;
import net.dravevan.core.cli.prompts.enable.CiscoIosXrEnablePrompt;
import net.dravevan.core.cli.prompts.enable.CitrixNetscalerEnablePrompt;
import net.dravevan.core.cli.prompts.enable.EdgecoreEnablePrompt;
import net.dravevan.core.cli.prompts.enable.ExablazeFusionEnablePrompt;
import net.dravevan.core.cli.prompts.enable.F5TmosEnablePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.enable.H3cEnablePrompt;
import net.dravevan.core.cli.prompts.enable.HarmonicEnablePrompt;
import net.dravevan.core.cli.prompts.enable.Hp1920sEnablePrompt;
import net.dravevan.core.cli.prompts.enable.IgnitenetFusionswitchEnablePrompt;
import net.dravevan.core.cli.prompts.enable.JuniperJunosEnablePrompt;
import net.dravevan.core.cli.prompts.enable.MlnxosEnablePrompt;
import net.dravevan.core.cli.prompts.enable.NetonixEnablePrompt;
import net.dravevan.core.cli.prompts.enable.PaloaltoPanosEnablePrompt;
import net.dravevan.core.cli.prompts.enable.TelcosysTmarcEnablePrompt;
import net.dravevan.core.cli.prompts.enable.UbntErEnablePrompt;
import net.dravevan.core.cli.prompts.enable.UbntEsEnablePrompt;
import net.dravevan.core.cli.prompts.enable.VyattaEnablePrompt;
import net.dravevan.core.cli.prompts.enable.VyosEnablePrompt;

public final class EnablePromptRegistry extends PromptRegistry {

    /**
     * Created eagerly during class initialisation, which the JVM performs once under its own lock,
     * so concurrent first calls to getInstance need no extra synchronisation.
     */
    private static final EnablePromptRegistry instance = new EnablePromptRegistry();

    /**
     * Private so that no second registry can be built. Each call below adds a fresh definition
     * object, so supporting another prompt type takes one import and one registerPrompt line here.
     */
    private EnablePromptRegistry() {
        registerPrompt(new ArubaWifiController1EnablePrompt());
        registerPrompt(new ArubaWifiController2EnablePrompt());
        registerPrompt(new CiscoAsaEnablePrompt());
        registerPrompt(new CiscoAsaTdEnablePrompt());
        registerPrompt(new CiscoIosXrEnablePrompt());
        registerPrompt(new CitrixNetscalerEnablePrompt());
        registerPrompt(new EdgecoreEnablePrompt());
        registerPrompt(new ExablazeFusionEnablePrompt());
        registerPrompt(new F5TmosEnablePrompt());
        registerPrompt(new GenericEnablePrompt());
        registerPrompt(new H3cEnablePrompt());
        registerPrompt(new HarmonicEnablePrompt());
        registerPrompt(new Hp1920sEnablePrompt());
        registerPrompt(new IgnitenetFusionswitchEnablePrompt());
        registerPrompt(new JuniperJunosEnablePrompt());
        registerPrompt(new MlnxosEnablePrompt());
        registerPrompt(new NetonixEnablePrompt());
        registerPrompt(new PaloaltoPanosEnablePrompt());
        registerPrompt(new TelcosysTmarcEnablePrompt());
        registerPrompt(new UbntErEnablePrompt());
        registerPrompt(new UbntEsEnablePrompt());
        registerPrompt(new VyattaEnablePrompt());
        registerPrompt(new VyosEnablePrompt());
    }

    /**
     * Returns the same object on every call, and it is already populated because the constructor
     * ran during class initialisation.
     */
    public static EnablePromptRegistry getInstance() {
        return instance;
    }

}
