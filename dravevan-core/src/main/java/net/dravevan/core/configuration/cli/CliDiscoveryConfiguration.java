/*
 * Builds one ordered set of command-line discovery drivers and hands it to two discovery services,
 * one using an SSH connector and one using a Telnet connector. After Spring creates this
 * configuration, the post-construct step creates every vendor driver and sorts them into tiers by
 * the privilege mode each driver reports it needs. It then fills one shared set in tier order and
 * appends one last driver after every tier. Both service beans get a read-only view of that same
 * set, so they see the same driver objects in the same order. A public getter returns the set
 * itself.
 */
package net.dravevan.core.configuration.cli;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.vendors._3com._3comDiscoveryDriver;
import net.dravevan.core.drivers.vendors._3com._3comLockedDiscoveryDriver;
import net.dravevan.core.drivers.vendors.a10.A10ThunderDiscoveryDriver;
import net.dravevan.core.drivers.vendors.adtran.AdtranNetvantaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.adtran.AdtranTaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.alcatel.OmniswitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.alliedtelesis.AlliedwareDiscoveryDriver;
import net.dravevan.core.drivers.vendors.araknis.AraknisSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.arista.AristaEosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaIapDiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaProcurveDiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaWifiController1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaWifiController2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMediantDiscoveryDriver;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMpDiscoveryDriver;
import net.dravevan.core.drivers.vendors.blondertongue.BlonderTongueCMtsDiscoveryDriver;
import net.dravevan.core.drivers.vendors.brocade.BrocadeFosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.brocade.BrocadeNosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.brocade.IronwareIcxMlxeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.calix.CalixE7DiscoveryDriver;
import net.dravevan.core.drivers.vendors.calix.CalixOccamosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cambium.CambiumEpmpDiscoveryDriver;
import net.dravevan.core.drivers.vendors.casa.CasaCmtsDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ciena.CienaSaosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaEnableDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaTdDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoFirepowerTdmDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoFxosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosEnableDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosXrDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoNxosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoSmb1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoSmb2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoWlcDiscoveryDriver;
import net.dravevan.core.drivers.vendors.citrix.NetscalerDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cts.CtsFosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cumulus.CumulusLinuxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dcn.DcnSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellFtosRtosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellNseriesDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellOs10DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect3DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dlink.DlinkManagedSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dlink.DlinkXstackDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dragonwave.HorizonCompactP1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dragonwave.HorizonCompactP2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.draytek.DraytekVigorDiscoveryDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch1P1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch1P2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch2P1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch2P2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.exablaze.ExablazeFusionDiscoveryDriver;
import net.dravevan.core.drivers.vendors.exalt.ExaltExtendairDiscoveryDriver;
import net.dravevan.core.drivers.vendors.exinda.ExindaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeSlxosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeWingApDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeXosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremewareDiscoveryDriver;
import net.dravevan.core.drivers.vendors.f5.F5TmosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch3DiscoveryDriver;
import net.dravevan.core.drivers.vendors.firebrick.FirebrickDiscoveryDriver;
import net.dravevan.core.drivers.vendors.fortinet.FortiosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.gcom.GcomSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.h3c.H3cDiscoveryDriver;
import net.dravevan.core.drivers.vendors.halon.HalonSecurityrouterDiscoveryDriver;
import net.dravevan.core.drivers.vendors.harmonic.HarmonicDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.Hp1920sDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpArubaosCxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpBladeSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpBladesystemDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpComwareDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpLockedComwareDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpMsaStorageDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpMsmControllerDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpProcurveDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpeStorefabricDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpeVirtualConnectDiscoveryDriver;
import net.dravevan.core.drivers.vendors.huawei.HuaweiH3cDiscoveryDriver;
import net.dravevan.core.drivers.vendors.huawei.HuaweiVrpDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ignitenet.FusionswitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ignitenet.MetrolinqDiscoveryDriver;
import net.dravevan.core.drivers.vendors.infinet.InfinetDiscoveryDriver;
import net.dravevan.core.drivers.vendors.juniper.JunosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.lancom.LancomRouterDiscoveryDriver;
import net.dravevan.core.drivers.vendors.lenovo.LenovoNosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.mellanox.MlnxosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.metamako.MetamakoDiscoveryDriver;
import net.dravevan.core.drivers.vendors.mikrotik.MikrotikRosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.netonix.NetonixSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.netscreen.ScreenosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.nokia.NokiaTimosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.nomadix.NomadixAgDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ocnos.OcnosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.paloalto.PaloaltoFirewallDiscoveryDriver;
import net.dravevan.core.drivers.vendors.patton.PattonSmartnodeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.pfsense.Pfsense2xxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.planet.PlanetDiscoveryDriver;
import net.dravevan.core.drivers.vendors.procurve.ProcurveStackDiscoveryDriver;
import net.dravevan.core.drivers.vendors.quanta.QuantaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusApDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusUnleashedDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusWirelessBridgeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusZonedirectorDiscoveryDriver;
import net.dravevan.core.drivers.vendors.siklu.SikluEtherhaulDiscoveryDriver;
import net.dravevan.core.drivers.vendors.sonicwall.SonicosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.sophos.SophosUtmDiscoveryDriver;
import net.dravevan.core.drivers.vendors.telcosystems.TelcosysTmarcDiscoveryDriver;
import net.dravevan.core.drivers.vendors.tplink.TplinkSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.turris.TurrisLinuxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgerouterDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgeswitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntUniversalDiscoveryDriver;
import net.dravevan.core.drivers.vendors.vyatta.VyattaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.vyos.VyosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.watchguard.WatchguardFirewareDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zhone.ZhoneMxkDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zte.ZteZxr10DiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZywallDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelMetroSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelSwitchDiscoveryDriver;
import net.dravevan.core.service.cli.ssh.SshConnector;
import net.dravevan.core.service.cli.telnet.TelnetConnector;
import net.dravevan.core.service.discovery.CliDiscoveryServiceImpl;
import net.dravevan.core.service.discovery.DiscoveryService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CliDiscoveryConfiguration {

    /**
     * A LinkedHashSet keeps insertion order, so iterating it gives exactly the sequence built in
     * buildDriverSet: base tier, enable tier, configure tier, then the final driver. The reference
     * is final, but the contents are added only after construction. That is why the services get
     * views of this set and not copies of it.
     */
    private final Set<CliDiscoveryDriver> cliDiscoveryDrivers = new LinkedHashSet<>();

    /**
     * The SSH and Telnet beans differ only in the connector passed in. They take the same core
     * properties and wrap the same driver set.
     */
    @Bean
    public DiscoveryService sshDiscoveryService(DravevanCoreProperties coreProperties, SshConnector sshConnector) {
        // Collections.unmodifiableSet returns a view without copying. The service therefore sees
        // the driver set exactly as the field holds it, and any add or remove through the view
        // throws UnsupportedOperationException.
        return new CliDiscoveryServiceImpl(coreProperties, sshConnector, Collections.unmodifiableSet(this.cliDiscoveryDrivers));
    }

    /**
     * This creates a second bean of type DiscoveryService beside the SSH one, so injecting a
     * single DiscoveryService by type finds two candidates.
     */
    @Bean
    public DiscoveryService telnetDiscoveryService(DravevanCoreProperties coreProperties, TelnetConnector telnetConnector) {
        // This view wraps the same field as the SSH service's view, so both services walk the same
        // driver instances in the same order.
        return new CliDiscoveryServiceImpl(coreProperties, telnetConnector, Collections.unmodifiableSet(this.cliDiscoveryDrivers));
    }

    /**
     * Runs once, after the instance is constructed. It works in three phases: create every driver
     * into a staging set in the written order, split that set into three tiers by each driver's
     * mode flags, then append the tiers and the trailing driver to the field. The field is only
     * appended to here and never cleared first.
     */
    @PostConstruct
    private void buildDriverSet() {
        // Staging set in which the written order below becomes the order inside each tier. Because
        // it is a LinkedHashSet, adding a driver that equals one already present, by
        // CliDiscoveryDriver's equals and hashCode, is ignored and the first position is kept.
        final Set<CliDiscoveryDriver> fullDriverSet = new LinkedHashSet<>();

        // Each driver ends up in exactly one of these three tier sets, because the sorting loop
        // stops checking as soon as one condition matches.
        final Set<CliDiscoveryDriver> baseSet = new LinkedHashSet<>();
        final Set<CliDiscoveryDriver> enableSet = new LinkedHashSet<>();
        final Set<CliDiscoveryDriver> configureSet = new LinkedHashSet<>();

        // The written order matters only between drivers that land in the same tier. Two drivers
        // that need no special mode keep the order given here. A driver written near the top that
        // needs enable mode still comes after every base-mode driver, however far down those are
        // written.
        fullDriverSet.add(new CiscoIosDiscoveryDriver());
        fullDriverSet.add(new CiscoIosEnableDiscoveryDriver());
        fullDriverSet.add(new DcnSwitchDiscoveryDriver());
        fullDriverSet.add(new EdgecoreSwitch1P2DiscoveryDriver());
        fullDriverSet.add(new EdgecoreSwitch1P1DiscoveryDriver());
        fullDriverSet.add(new EdgecoreSwitch2P2DiscoveryDriver());
        fullDriverSet.add(new EdgecoreSwitch2P1DiscoveryDriver());
        fullDriverSet.add(new HpComwareDiscoveryDriver());
        fullDriverSet.add(new HpLockedComwareDiscoveryDriver());
        fullDriverSet.add(new MikrotikRosDiscoveryDriver());
        fullDriverSet.add(new NetonixSwitchDiscoveryDriver());
        fullDriverSet.add(new UbntEdgerouterDiscoveryDriver());
        fullDriverSet.add(new UbntEdgeswitchDiscoveryDriver());
        fullDriverSet.add(new UbntUniversalDiscoveryDriver());
        // Position in this list is the only tie-breaker inside a tier. Moving a line up or down
        // changes when that driver is reached only relative to drivers of the same tier.
        fullDriverSet.add(new HpProcurveDiscoveryDriver());
        fullDriverSet.add(new ArubaProcurveDiscoveryDriver());
        fullDriverSet.add(new ProcurveStackDiscoveryDriver());
        fullDriverSet.add(new TplinkSwitchDiscoveryDriver());
        fullDriverSet.add(new _3comDiscoveryDriver());
        fullDriverSet.add(new _3comLockedDiscoveryDriver());
        fullDriverSet.add(new DellPowerconnect1DiscoveryDriver());
        fullDriverSet.add(new DellPowerconnect2DiscoveryDriver());
        fullDriverSet.add(new HalonSecurityrouterDiscoveryDriver());
        fullDriverSet.add(new RuckusZonedirectorDiscoveryDriver());
        fullDriverSet.add(new RuckusUnleashedDiscoveryDriver());
        fullDriverSet.add(new Pfsense2xxDiscoveryDriver());
        fullDriverSet.add(new ScreenosDiscoveryDriver());
        fullDriverSet.add(new FortiosDiscoveryDriver());
        fullDriverSet.add(new ZteZxr10DiscoveryDriver());
        fullDriverSet.add(new CiscoAsaDiscoveryDriver());
        fullDriverSet.add(new CiscoAsaEnableDiscoveryDriver());
        fullDriverSet.add(new CiscoNxosDiscoveryDriver());
        fullDriverSet.add(new CiscoWlcDiscoveryDriver());
        fullDriverSet.add(new CiscoSmb1DiscoveryDriver());
        fullDriverSet.add(new WatchguardFirewareDiscoveryDriver());
        fullDriverSet.add(new ExtremeXosDiscoveryDriver());
        fullDriverSet.add(new ExtremewareDiscoveryDriver());
        fullDriverSet.add(new BrocadeNosDiscoveryDriver());
        fullDriverSet.add(new QuantaDiscoveryDriver());
        fullDriverSet.add(new FusionswitchDiscoveryDriver());
        fullDriverSet.add(new PaloaltoFirewallDiscoveryDriver());
        fullDriverSet.add(new SophosUtmDiscoveryDriver());
        fullDriverSet.add(new JunosDiscoveryDriver());
        fullDriverSet.add(new CambiumEpmpDiscoveryDriver());
        fullDriverSet.add(new ExaltExtendairDiscoveryDriver());
        fullDriverSet.add(new CumulusLinuxDiscoveryDriver());
        fullDriverSet.add(new ZyxelSwitchDiscoveryDriver());
        fullDriverSet.add(new CalixE7DiscoveryDriver());
        fullDriverSet.add(new NokiaTimosDiscoveryDriver());
        fullDriverSet.add(new AlliedwareDiscoveryDriver());
        fullDriverSet.add(new AristaEosDiscoveryDriver());
        fullDriverSet.add(new VyosDiscoveryDriver());
        fullDriverSet.add(new DlinkManagedSwitchDiscoveryDriver());
        fullDriverSet.add(new PlanetDiscoveryDriver());
        fullDriverSet.add(new HuaweiH3cDiscoveryDriver());
        fullDriverSet.add(new BrocadeFosDiscoveryDriver());
        fullDriverSet.add(new HpMsaStorageDiscoveryDriver());
        fullDriverSet.add(new HpBladeSwitchDiscoveryDriver());
        fullDriverSet.add(new HpMsmControllerDiscoveryDriver());
        fullDriverSet.add(new IronwareIcxMlxeDiscoveryDriver());
        fullDriverSet.add(new SikluEtherhaulDiscoveryDriver());
        fullDriverSet.add(new ArubaIapDiscoveryDriver());
        fullDriverSet.add(new CiscoFxosDiscoveryDriver());
        fullDriverSet.add(new CiscoFirepowerTdmDiscoveryDriver());
        fullDriverSet.add(new CiscoAsaTdDiscoveryDriver());
        fullDriverSet.add(new CienaSaosDiscoveryDriver());
        fullDriverSet.add(new MetrolinqDiscoveryDriver());
        fullDriverSet.add(new DlinkXstackDiscoveryDriver());
        fullDriverSet.add(new CiscoIosXrDiscoveryDriver());
        fullDriverSet.add(new LancomRouterDiscoveryDriver());
        fullDriverSet.add(new HuaweiVrpDiscoveryDriver());
        fullDriverSet.add(new CalixOccamosDiscoveryDriver());
        fullDriverSet.add(new VyattaDiscoveryDriver());
        fullDriverSet.add(new NetscalerDiscoveryDriver());
        fullDriverSet.add(new DellFtosRtosDiscoveryDriver());
        fullDriverSet.add(new ZywallDiscoveryDriver());
        fullDriverSet.add(new AdtranNetvantaDiscoveryDriver());
        fullDriverSet.add(new FiberstoreSwitch1DiscoveryDriver());
        fullDriverSet.add(new FiberstoreSwitch2DiscoveryDriver());
        fullDriverSet.add(new FiberstoreSwitch3DiscoveryDriver());
        fullDriverSet.add(new GcomSwitchDiscoveryDriver());
        fullDriverSet.add(new RuckusApDiscoveryDriver());
        fullDriverSet.add(new AraknisSwitchDiscoveryDriver());
        fullDriverSet.add(new HpBladesystemDiscoveryDriver());
        fullDriverSet.add(new DellOs10DiscoveryDriver());
        fullDriverSet.add(new MlnxosDiscoveryDriver());
        fullDriverSet.add(new ArubaWifiController1DiscoveryDriver());
        fullDriverSet.add(new ArubaWifiController2DiscoveryDriver());
        fullDriverSet.add(new DellNseriesDiscoveryDriver());
        fullDriverSet.add(new PattonSmartnodeDiscoveryDriver());
        fullDriverSet.add(new ExtremeSlxosDiscoveryDriver());
        fullDriverSet.add(new ExtremeWingApDiscoveryDriver());
        fullDriverSet.add(new F5TmosDiscoveryDriver());
        fullDriverSet.add(new HorizonCompactP1DiscoveryDriver());
        fullDriverSet.add(new HorizonCompactP2DiscoveryDriver());
        fullDriverSet.add(new AudiocodesMediantDiscoveryDriver());
        fullDriverSet.add(new DellPowerconnect3DiscoveryDriver());
        fullDriverSet.add(new Hp1920sDiscoveryDriver());
        fullDriverSet.add(new NomadixAgDiscoveryDriver());
        fullDriverSet.add(new ZyxelMetroSwitchDiscoveryDriver());
        fullDriverSet.add(new H3cDiscoveryDriver());
        fullDriverSet.add(new CiscoSmb2DiscoveryDriver());
        fullDriverSet.add(new A10ThunderDiscoveryDriver());
        fullDriverSet.add(new LenovoNosDiscoveryDriver());
        fullDriverSet.add(new OcnosDiscoveryDriver());
        fullDriverSet.add(new FirebrickDiscoveryDriver());
        fullDriverSet.add(new TurrisLinuxDiscoveryDriver());
        fullDriverSet.add(new InfinetDiscoveryDriver());
        fullDriverSet.add(new RuckusWirelessBridgeDiscoveryDriver());
        fullDriverSet.add(new SonicosDiscoveryDriver());
        fullDriverSet.add(new ExablazeFusionDiscoveryDriver());
        fullDriverSet.add(new TelcosysTmarcDiscoveryDriver());
        fullDriverSet.add(new OmniswitchDiscoveryDriver());
        fullDriverSet.add(new MetamakoDiscoveryDriver());
        fullDriverSet.add(new DraytekVigorDiscoveryDriver());
        fullDriverSet.add(new ExindaDiscoveryDriver());
        fullDriverSet.add(new HpeStorefabricDiscoveryDriver());
        fullDriverSet.add(new HpeVirtualConnectDiscoveryDriver());
        fullDriverSet.add(new CtsFosDiscoveryDriver());
        fullDriverSet.add(new HarmonicDiscoveryDriver());
        fullDriverSet.add(new CasaCmtsDiscoveryDriver());
        fullDriverSet.add(new HpArubaosCxDiscoveryDriver());
        fullDriverSet.add(new ZhoneMxkDiscoveryDriver());
        fullDriverSet.add(new BlonderTongueCMtsDiscoveryDriver());
        // The last driver written here still comes before the final driver, which is added
        // straight to the field and never goes through the tier sorting below.
        fullDriverSet.add(new AdtranTaDiscoveryDriver());

        // Order drivers by required mode: base first, then enable, then configure
        for (final CliDiscoveryDriver driver : fullDriverSet) {
            // The configure check comes first. A driver that reports true for both
            // requiresConfigureMode and requiresEnableMode goes only to configureSet, because the
            // continue skips the enable check. Swapping the two checks would put such a driver in
            // the enable tier instead.
            if (driver.requiresConfigureMode()) {
                configureSet.add(driver);
                continue;
            }

            // Reached only when requiresConfigureMode returned false, so this tier holds drivers
            // that need enable mode but not configure mode.
            if (driver.requiresEnableMode()) {
                enableSet.add(driver);
                continue;
            }

            // Default tier: reached only when both mode checks returned false.
            baseSet.add(driver);
        }

        // Appending the tiers in this order sets the final sequence, since the field's insertion
        // order is its iteration order. For example, drivers written as A (enable), B (base), C
        // (configure), D (base) come out as B, D, A, C. Inside each tier they keep their relative
        // written order.
        this.cliDiscoveryDrivers.addAll(baseSet);
        this.cliDiscoveryDrivers.addAll(enableSet);
        // The configure tier goes last of the three. Only the driver appended after this line
        // comes later, and its own mode flags are never checked.
        this.cliDiscoveryDrivers.addAll(configureSet);

        // Always placed after all other drivers
        this.cliDiscoveryDrivers.add(new AudiocodesMpDiscoveryDriver());
    }

    /**
     * Returns the field itself, not an unmodifiable wrapper. Its contents are exactly what both
     * services' views show, so any change made through the returned set is seen by both services.
     */
    public Set<CliDiscoveryDriver> getCliDiscoveryDrivers() {
        return this.cliDiscoveryDrivers;
    }
}
