/*
 * Builds one shared PromptRegistry that holds a fixed set of base prompt definitions: one new
 * object for each prompt class imported from the base package, 54 in all. The static INSTANCE
 * field creates the registry when the class is initialized. Its constructor passes each definition
 * to the inherited registerPrompt method, so every caller of getInstance gets a registry that
 * already holds all of them. Nothing in this class adds, removes or replaces entries after
 * construction. All later use goes through the PromptRegistry API on the returned object.
 */
package net.dravevan.core.cli.prompts.base.registry;

import net.dravevan.core.cli.prompts.PromptRegistry;
import net.dravevan.core.cli.prompts.base.ArubaWifiController1BasePrompt;
import net.dravevan.core.cli.prompts.base.ArubaWifiController2BasePrompt;
import net.dravevan.core.cli.prompts.base.AudiocodesMpPrompt;
import net.dravevan.core.cli.prompts.base.BrocadeFosPrompt;
import net.dravevan.core.cli.prompts.base.CienaPrompt;
import net.dravevan.core.cli.prompts.base.CiscoAsaBasePrompt;
import net.dravevan.core.cli.prompts.base.CiscoFireLinuxosPrompt;
import net.dravevan.core.cli.prompts.base.CiscoFxosPrompt;
import net.dravevan.core.cli.prompts.base.CiscoIosXrBasePrompt;
import net.dravevan.core.cli.prompts.base.CiscoWlcBasePrompt;
import net.dravevan.core.cli.prompts.base.CitrixNetscalerBasePrompt;
import net.dravevan.core.cli.prompts.base.CumulusLinuxPrompt;
import net.dravevan.core.cli.prompts.base.DlinkXstackPrompt;
import net.dravevan.core.cli.prompts.base.DragonwaveHorizonCompactPrompt;
import net.dravevan.core.cli.prompts.base.EdgecoreBasePrompt;
import net.dravevan.core.cli.prompts.base.ExablazeFusionBasePrompt;
import net.dravevan.core.cli.prompts.base.ExaltExtendairPrompt;
import net.dravevan.core.cli.prompts.base.ExtremeSlxosPrompt;
import net.dravevan.core.cli.prompts.base.ExtremeXosPrompt;
import net.dravevan.core.cli.prompts.base.ExtremewarePrompt;
import net.dravevan.core.cli.prompts.base.F5TmosBasePrompt;
import net.dravevan.core.cli.prompts.base.FortinetFortiosPrompt;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.base.H3cBasePrompt;
import net.dravevan.core.cli.prompts.base.HarmonicBasePrompt;
import net.dravevan.core.cli.prompts.base.Hp1920sBasePrompt;
import net.dravevan.core.cli.prompts.base.HpBladeSwitchPrompt;
import net.dravevan.core.cli.prompts.base.HpMsaStoragePrompt;
import net.dravevan.core.cli.prompts.base.HpeVirtualConnectPrompt;
import net.dravevan.core.cli.prompts.base.IgnitenetFusionswitchBasePrompt;
import net.dravevan.core.cli.prompts.base.IgnitenetMetrolinqPrompt;
import net.dravevan.core.cli.prompts.base.InfinetWanflexPrompt;
import net.dravevan.core.cli.prompts.base.JuniperJunosBasePrompt;
import net.dravevan.core.cli.prompts.base.LancomPrompt;
import net.dravevan.core.cli.prompts.base.MikrotikRosPrompt;
import net.dravevan.core.cli.prompts.base.MlnxosBasePrompt;
import net.dravevan.core.cli.prompts.base.NetonixBasePrompt;
import net.dravevan.core.cli.prompts.base.NokiaTimosPrompt;
import net.dravevan.core.cli.prompts.base.NomadixAgBasePrompt;
import net.dravevan.core.cli.prompts.base.OmniswitchBasePrompt;
import net.dravevan.core.cli.prompts.base.PaloaltoPanosBasePrompt;
import net.dravevan.core.cli.prompts.base.PfsensePrompt;
import net.dravevan.core.cli.prompts.base.RuckusApBasePrompt;
import net.dravevan.core.cli.prompts.base.ScreenosPrompt;
import net.dravevan.core.cli.prompts.base.SonicosPrompt;
import net.dravevan.core.cli.prompts.base.SophosUtmPrompt;
import net.dravevan.core.cli.prompts.base.TelcosysTmarcBasePrompt;
import net.dravevan.core.cli.prompts.base.TurrisLinuxPrompt;
import net.dravevan.core.cli.prompts.base.UbntErBasePrompt;
import net.dravevan.core.cli.prompts.base.UbntEsBasePrompt;
import net.dravevan.core.cli.prompts.base.UbntGenericPrompt;
import net.dravevan.core.cli.prompts.base.VyattaBasePrompt;
import net.dravevan.core.cli.prompts.base.VyosBasePrompt;
import net.dravevan.core.cli.prompts.base.WatchguardFirewarePrompt;

/**
 * The class is final and has only a private constructor, so no subclass or outside code can make a
 * second registry. The only instance this code creates is INSTANCE.
 */
public final class BasePromptRegistry extends PromptRegistry {
    /**
     * INSTANCE is built eagerly during class initialization, which the JVM runs once and publishes
     * to all threads. As a result getInstance needs no locking, and all registerPrompt calls
     * finish before any caller can reach the object. An exception thrown by any prompt constructor
     * would surface as an initialization error of this class.
     */
    private static final BasePromptRegistry INSTANCE = new BasePromptRegistry();

    /**
     * Singleton constructor. Use getInstance().
     */
    private BasePromptRegistry() {
        // Java runs the PromptRegistry constructor before this body, so any state that
        // registerPrompt relies on already exists at the first call. The calls run top to bottom
        // in the order written. Each passes a freshly built definition that this class keeps no
        // other reference to.
        registerPrompt(new ArubaWifiController1BasePrompt());
        registerPrompt(new ArubaWifiController2BasePrompt());
        registerPrompt(new AudiocodesMpPrompt());
        registerPrompt(new BrocadeFosPrompt());
        registerPrompt(new CienaPrompt());
        registerPrompt(new CiscoAsaBasePrompt());
        registerPrompt(new CiscoFxosPrompt());
        registerPrompt(new CiscoFireLinuxosPrompt());
        registerPrompt(new CiscoIosXrBasePrompt());
        registerPrompt(new CiscoWlcBasePrompt());
        registerPrompt(new CitrixNetscalerBasePrompt());
        registerPrompt(new CumulusLinuxPrompt());
        registerPrompt(new DlinkXstackPrompt());
        registerPrompt(new DragonwaveHorizonCompactPrompt());
        registerPrompt(new EdgecoreBasePrompt());
        registerPrompt(new ExablazeFusionBasePrompt());
        registerPrompt(new ExaltExtendairPrompt());
        registerPrompt(new ExtremeSlxosPrompt());
        registerPrompt(new ExtremewarePrompt());
        registerPrompt(new ExtremeXosPrompt());
        registerPrompt(new F5TmosBasePrompt());
        registerPrompt(new FortinetFortiosPrompt());
        registerPrompt(new GenericBasePrompt());
        registerPrompt(new H3cBasePrompt());
        registerPrompt(new Hp1920sBasePrompt());
        registerPrompt(new HpBladeSwitchPrompt());
        registerPrompt(new HpeVirtualConnectPrompt());
        registerPrompt(new HpMsaStoragePrompt());
        registerPrompt(new HarmonicBasePrompt());
        registerPrompt(new IgnitenetFusionswitchBasePrompt());
        registerPrompt(new IgnitenetMetrolinqPrompt());
        registerPrompt(new InfinetWanflexPrompt());
        registerPrompt(new JuniperJunosBasePrompt());
        registerPrompt(new LancomPrompt());
        registerPrompt(new MikrotikRosPrompt());
        registerPrompt(new MlnxosBasePrompt());
        registerPrompt(new NetonixBasePrompt());
        registerPrompt(new NokiaTimosPrompt());
        registerPrompt(new NomadixAgBasePrompt());
        registerPrompt(new OmniswitchBasePrompt());
        registerPrompt(new PaloaltoPanosBasePrompt());
        registerPrompt(new PfsensePrompt());
        registerPrompt(new RuckusApBasePrompt());
        registerPrompt(new ScreenosPrompt());
        registerPrompt(new SophosUtmPrompt());
        registerPrompt(new SonicosPrompt());
        registerPrompt(new TelcosysTmarcBasePrompt());
        registerPrompt(new TurrisLinuxPrompt());
        registerPrompt(new UbntErBasePrompt());
        registerPrompt(new UbntEsBasePrompt());
        registerPrompt(new UbntGenericPrompt());
        registerPrompt(new VyattaBasePrompt());
        registerPrompt(new VyosBasePrompt());
        registerPrompt(new WatchguardFirewarePrompt());
    }

    /**
     * Returns the singleton instance of the prompt registry.
     *
     * @return singleton prompt registry
     */
    public static BasePromptRegistry getInstance() {
        // Hands back the object built during class initialization, the same one on every call;
        // nothing is created lazily here.
        return INSTANCE;
    }
}
