/*
 * Sets up command-line configuration backup as Spring beans. A single insertion-ordered set of
 * backup drivers is filled once at startup. Two BackupService beans, one bound to the SSH
 * connector and one to the Telnet connector, are built on read-only views of that same set. The
 * core properties arrive through the constructor and are read while the set is filled, where they
 * size the argument of the one driver built with a parameter. Each view reads through to the live
 * set rather than holding a copy, so anything added to the set is visible through both views.
 */
package net.dravevan.core.configuration.cli;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.dravevan.core.DravevanCoreProperties;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.vendors._3com._3comBackupDriver;
import net.dravevan.core.drivers.vendors._3com._3comLockedBackupDriver;
import net.dravevan.core.drivers.vendors.a10.A10ThunderBackupDriver;
import net.dravevan.core.drivers.vendors.adtran.AdtranAosBackupDriver;
import net.dravevan.core.drivers.vendors.alcatel.OmniswitchBackupDriver;
import net.dravevan.core.drivers.vendors.alliedtelesis.AlliedwareBackupDriver;
import net.dravevan.core.drivers.vendors.araknis.AraknisSwitchBackupDriver;
import net.dravevan.core.drivers.vendors.arista.AristaEosBackupDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaIapBackupDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaWifiController1BackupDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaWifiController2BackupDriver;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMediantBackupDriver;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMpBackupDriver;
import net.dravevan.core.drivers.vendors.blondertongue.BlonderTongueBackupDriver;
import net.dravevan.core.drivers.vendors.brocade.BrocadeFosBackupDriver;
import net.dravevan.core.drivers.vendors.brocade.BrocadeNosBackupDriver;
import net.dravevan.core.drivers.vendors.brocade.IronwareIcxMlxeBackupDriver;
import net.dravevan.core.drivers.vendors.calix.CalixE7BackupDriver;
import net.dravevan.core.drivers.vendors.calix.CalixOccamosBackupDriver;
import net.dravevan.core.drivers.vendors.cambium.CambiumEpmpBackupDriver;
import net.dravevan.core.drivers.vendors.casa.CasaCmtsBackupDriver;
import net.dravevan.core.drivers.vendors.ciena.CienaSaosBackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaBackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaTdBackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoFirepowerTdmBackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoFxosBackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosBackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosXrBackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoNxosBackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoSmb1BackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoSmb2BackupDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoWlcBackupDriver;
import net.dravevan.core.drivers.vendors.citrix.NetscalerBackupDriver;
import net.dravevan.core.drivers.vendors.cts.CtsFosBackupDriver;
import net.dravevan.core.drivers.vendors.cumulus.CumulusLinuxBackupDriver;
import net.dravevan.core.drivers.vendors.dcn.DcnSwitchBackupDriver;
import net.dravevan.core.drivers.vendors.dell.DellFtosRtosBackupDriver;
import net.dravevan.core.drivers.vendors.dell.DellNseriesBackupDriver;
import net.dravevan.core.drivers.vendors.dell.DellOs10BackupDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect1BackupDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect2BackupDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect3BackupDriver;
import net.dravevan.core.drivers.vendors.dlink.DlinkManagedSwitchBackupDriver;
import net.dravevan.core.drivers.vendors.dlink.DlinkXstackBackupDriver;
import net.dravevan.core.drivers.vendors.dragonwave.HorizonCompactBackupDriver;
import net.dravevan.core.drivers.vendors.draytek.DraytekVigorBackupDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch1BackupDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch2BackupDriver;
import net.dravevan.core.drivers.vendors.exablaze.ExablazeFusionBackupDriver;
import net.dravevan.core.drivers.vendors.exalt.ExaltExtendairBackupDriver;
import net.dravevan.core.drivers.vendors.exinda.ExindaBackupDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeSlxosBackupDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeWingApBackupDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeXosBackupDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremewareBackupDriver;
import net.dravevan.core.drivers.vendors.f5.F5TmosBackupDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch1BackupDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch2BackupDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch3BackupDriver;
import net.dravevan.core.drivers.vendors.firebrick.FirebrickBackupDriver;
import net.dravevan.core.drivers.vendors.fortinet.FortiosBackupDriver;
import net.dravevan.core.drivers.vendors.gcom.GcomSwitchBackupDriver;
import net.dravevan.core.drivers.vendors.h3c.H3cBackupDriver;
import net.dravevan.core.drivers.vendors.halon.HalonSecurityrouterBackupDriver;
import net.dravevan.core.drivers.vendors.harmonic.HarmonicBackupDriver;
import net.dravevan.core.drivers.vendors.hp.Hp1920sBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpArubaosCxBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpBladeSwitchBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpBladesystemBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpComwareBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpLockedComwareBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpMsaStorageBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpMsmControllerBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpeStorefabricBackupDriver;
import net.dravevan.core.drivers.vendors.hp.HpeVirtualConnectBackupDriver;
import net.dravevan.core.drivers.vendors.huawei.HuaweiH3cVrpBackupDriver;
import net.dravevan.core.drivers.vendors.ignitenet.FusionswitchBackupDriver;
import net.dravevan.core.drivers.vendors.ignitenet.MetrolinqBackupDriver;
import net.dravevan.core.drivers.vendors.infinet.InfinetBackupDriver;
import net.dravevan.core.drivers.vendors.juniper.JunosBackupDriver;
import net.dravevan.core.drivers.vendors.lancom.LancomRouterBackupDriver;
import net.dravevan.core.drivers.vendors.lenovo.LenovoNosBackupDriver;
import net.dravevan.core.drivers.vendors.mellanox.MlnxosBackupDriver;
import net.dravevan.core.drivers.vendors.metamako.MetamakoBackupDriver;
import net.dravevan.core.drivers.vendors.mikrotik.MikrotikRosBackupDriver;
import net.dravevan.core.drivers.vendors.netonix.NetonixSwitchBackupDriver;
import net.dravevan.core.drivers.vendors.netscreen.ScreenosBackupDriver;
import net.dravevan.core.drivers.vendors.nokia.NokiaTimosBackupDriver;
import net.dravevan.core.drivers.vendors.nomadix.NomadixAgBackupDriver;
import net.dravevan.core.drivers.vendors.ocnos.OcnosBackupDriver;
import net.dravevan.core.drivers.vendors.paloalto.PaloaltoFirewallBackupDriver;
import net.dravevan.core.drivers.vendors.patton.PattonSmartnodeBackupDriver;
import net.dravevan.core.drivers.vendors.pfsense.Pfsense2xxBackupDriver;
import net.dravevan.core.drivers.vendors.planet.PlanetBackupDriver;
import net.dravevan.core.drivers.vendors.procurve.ProcurveBackupDriver;
import net.dravevan.core.drivers.vendors.quanta.QuantaBackupDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusApBackupDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusUnleahsedBackupDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusWirelessBridgeBackupDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusZonedirectorBackupDriver;
import net.dravevan.core.drivers.vendors.siklu.SikluEtherhaulBackupDriver;
import net.dravevan.core.drivers.vendors.sonicwall.SonicosBackupDriver;
import net.dravevan.core.drivers.vendors.sophos.SophosUtmBackupDriver;
import net.dravevan.core.drivers.vendors.telcosystems.TelcosysTmarcBackupDriver;
import net.dravevan.core.drivers.vendors.tplink.TplinkSwitchBackupDriver;
import net.dravevan.core.drivers.vendors.turris.TurrisLinuxBackupDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgerouterBackupDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgeswitchBackupDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntUniversalBackupDriver;
import net.dravevan.core.drivers.vendors.vyatta.VyattaBackupDriver;
import net.dravevan.core.drivers.vendors.vyos.VyosBackupDriver;
import net.dravevan.core.drivers.vendors.watchguard.WatchguardFirewareBackupDriver;
import net.dravevan.core.drivers.vendors.zhone.ZhoneMxkBackupDriver;
import net.dravevan.core.drivers.vendors.zte.ZteZxr10BackupDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZywallBackupDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelMetroSwitchBackupDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelSwitchBackupDriver;
import net.dravevan.core.service.backup.BackupService;
import net.dravevan.core.service.backup.CliBackupServiceImpl;
import net.dravevan.core.service.cli.ssh.SshConnector;
import net.dravevan.core.service.cli.telnet.TelnetConnector;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CliBackupConfiguration {

    /**
     * Shared driver registry for both services. LinkedHashSet keeps drivers in the order they are
     * added, so iteration follows the add sequence in buildDriverSet. Adding a driver equal to one
     * already present, by the driver's equals and hashCode, leaves the set unchanged. The field is
     * final, but the set itself stays mutable inside this class; outside code only receives
     * unmodifiable views.
     */
    private final Set<CliBackupDriver> cliBackupDrivers = new LinkedHashSet<>();
    private final DravevanCoreProperties properties;

    /**
     * Bean named sshBackupService after the method. Both bean methods return the type
     * BackupService, so a consumer asking by type alone has two candidates, which it tells apart
     * by bean name.
     */
    @Bean
    public BackupService sshBackupService(DravevanCoreProperties coreProperties, SshConnector sshConnector) {
        // Passes a read-only view, not a copy. The service cannot add or remove drivers, because
        // the view's mutators throw UnsupportedOperationException, yet the view reflects the live
        // set, so drivers added in buildDriverSet appear in it.
        return new CliBackupServiceImpl(coreProperties, sshConnector, Collections.unmodifiableSet(cliBackupDrivers));
    }

    /**
     * Twin of sshBackupService. The only difference is the connector, so the same set of drivers
     * is offered over Telnet.
     */
    @Bean
    public BackupService telnetBackupService(DravevanCoreProperties coreProperties, TelnetConnector telnetConnector) {
        // A second, separate view over the same LinkedHashSet. The two services therefore share
        // one group of driver instances rather than each getting its own objects.
        return new CliBackupServiceImpl(coreProperties, telnetConnector, Collections.unmodifiableSet(cliBackupDrivers));
    }

    @PostConstruct
    private void buildDriverSet() {
        // Each entry is a new driver instance created here. Apart from SophosUtmBackupDriver,
        // every driver is built with no arguments and needs nothing from the properties.
        cliBackupDrivers.add(new CiscoIosBackupDriver());
        cliBackupDrivers.add(new CiscoAsaBackupDriver());
        cliBackupDrivers.add(new DcnSwitchBackupDriver());
        cliBackupDrivers.add(new EdgecoreSwitch1BackupDriver());
        cliBackupDrivers.add(new EdgecoreSwitch2BackupDriver());
        // HpLockedComwareBackupDriver is added just before HpComwareBackupDriver, so it comes
        // earlier when the set is iterated.
        cliBackupDrivers.add(new HpLockedComwareBackupDriver());
        cliBackupDrivers.add(new HpComwareBackupDriver());
        cliBackupDrivers.add(new MikrotikRosBackupDriver());
        cliBackupDrivers.add(new NetonixSwitchBackupDriver());
        cliBackupDrivers.add(new UbntEdgerouterBackupDriver());
        cliBackupDrivers.add(new UbntEdgeswitchBackupDriver());
        cliBackupDrivers.add(new UbntUniversalBackupDriver());
        cliBackupDrivers.add(new ProcurveBackupDriver());
        cliBackupDrivers.add(new TplinkSwitchBackupDriver());
        // _3comBackupDriver sits here, while _3comLockedBackupDriver is added near the very end.
        // For this pair the plain driver is therefore iterated first, the reverse of the Comware
        // pair.
        cliBackupDrivers.add(new _3comBackupDriver());
        cliBackupDrivers.add(new DellPowerconnect1BackupDriver());
        cliBackupDrivers.add(new HalonSecurityrouterBackupDriver());
        cliBackupDrivers.add(new HarmonicBackupDriver());
        cliBackupDrivers.add(new Pfsense2xxBackupDriver());
        cliBackupDrivers.add(new ScreenosBackupDriver());
        cliBackupDrivers.add(new FortiosBackupDriver());
        // CiscoSmb1BackupDriver is added here and CiscoSmb2BackupDriver much later. Numbered
        // variants are sometimes adjacent, as with EdgecoreSwitch and ArubaWifiController, and
        // sometimes far apart, as with DellPowerconnect 1, 2 and 3. Their relative position is set
        // only by where each add appears.
        cliBackupDrivers.add(new CiscoSmb1BackupDriver());
        cliBackupDrivers.add(new WatchguardFirewareBackupDriver());
        cliBackupDrivers.add(new ExtremeXosBackupDriver());
        cliBackupDrivers.add(new ExtremewareBackupDriver());
        cliBackupDrivers.add(new CiscoNxosBackupDriver());
        cliBackupDrivers.add(new BrocadeNosBackupDriver());
        cliBackupDrivers.add(new BrocadeFosBackupDriver());
        cliBackupDrivers.add(new QuantaBackupDriver());
        cliBackupDrivers.add(new PaloaltoFirewallBackupDriver());
        cliBackupDrivers.add(new FusionswitchBackupDriver());
        cliBackupDrivers.add(new RuckusZonedirectorBackupDriver());
        cliBackupDrivers.add(new RuckusUnleahsedBackupDriver());
        // The only driver built with a parameter: the configured CLI terminal width minus 20, read
        // from properties at startup. With a width of 200 the driver receives 180; with 80 it
        // receives 60. The int is computed once, when the set is filled, so a later change to the
        // property does not reach this instance.
        cliBackupDrivers.add(new SophosUtmBackupDriver(properties.getCliTerminalWidth() - 20));
        cliBackupDrivers.add(new JunosBackupDriver());
        cliBackupDrivers.add(new CambiumEpmpBackupDriver());
        cliBackupDrivers.add(new ExaltExtendairBackupDriver());
        cliBackupDrivers.add(new CumulusLinuxBackupDriver());
        cliBackupDrivers.add(new ZyxelSwitchBackupDriver());
        cliBackupDrivers.add(new ZteZxr10BackupDriver());
        cliBackupDrivers.add(new CalixE7BackupDriver());
        cliBackupDrivers.add(new NokiaTimosBackupDriver());
        cliBackupDrivers.add(new AlliedwareBackupDriver());
        cliBackupDrivers.add(new CiscoWlcBackupDriver());
        cliBackupDrivers.add(new AristaEosBackupDriver());
        cliBackupDrivers.add(new VyosBackupDriver());
        cliBackupDrivers.add(new DlinkManagedSwitchBackupDriver());
        cliBackupDrivers.add(new PlanetBackupDriver());
        cliBackupDrivers.add(new HpMsaStorageBackupDriver());
        cliBackupDrivers.add(new HpBladeSwitchBackupDriver());
        cliBackupDrivers.add(new HpMsmControllerBackupDriver());
        cliBackupDrivers.add(new HpeStorefabricBackupDriver());
        cliBackupDrivers.add(new HpeVirtualConnectBackupDriver());
        cliBackupDrivers.add(new HpArubaosCxBackupDriver());
        cliBackupDrivers.add(new IronwareIcxMlxeBackupDriver());
        cliBackupDrivers.add(new SikluEtherhaulBackupDriver());
        cliBackupDrivers.add(new ArubaIapBackupDriver());
        cliBackupDrivers.add(new CiscoFxosBackupDriver());
        cliBackupDrivers.add(new CiscoFirepowerTdmBackupDriver());
        cliBackupDrivers.add(new CiscoAsaTdBackupDriver());
        cliBackupDrivers.add(new CienaSaosBackupDriver());
        cliBackupDrivers.add(new CtsFosBackupDriver());
        cliBackupDrivers.add(new CasaCmtsBackupDriver());
        cliBackupDrivers.add(new MetrolinqBackupDriver());
        cliBackupDrivers.add(new DlinkXstackBackupDriver());
        cliBackupDrivers.add(new CiscoIosXrBackupDriver());
        cliBackupDrivers.add(new LancomRouterBackupDriver());
        cliBackupDrivers.add(new AudiocodesMpBackupDriver());
        cliBackupDrivers.add(new HuaweiH3cVrpBackupDriver());
        cliBackupDrivers.add(new CalixOccamosBackupDriver());
        cliBackupDrivers.add(new VyattaBackupDriver());
        cliBackupDrivers.add(new NetscalerBackupDriver());
        cliBackupDrivers.add(new DellFtosRtosBackupDriver());
        cliBackupDrivers.add(new ZywallBackupDriver());
        cliBackupDrivers.add(new AdtranAosBackupDriver());
        // FiberstoreSwitch1, 2 and 3 are added as one consecutive run in numeric order, as
        // EdgecoreSwitch1 and 2 were earlier.
        cliBackupDrivers.add(new FiberstoreSwitch1BackupDriver());
        cliBackupDrivers.add(new FiberstoreSwitch2BackupDriver());
        cliBackupDrivers.add(new FiberstoreSwitch3BackupDriver());
        cliBackupDrivers.add(new GcomSwitchBackupDriver());
        cliBackupDrivers.add(new RuckusApBackupDriver());
        cliBackupDrivers.add(new AraknisSwitchBackupDriver());
        cliBackupDrivers.add(new HpBladesystemBackupDriver());
        cliBackupDrivers.add(new DellOs10BackupDriver());
        cliBackupDrivers.add(new DellPowerconnect2BackupDriver());
        cliBackupDrivers.add(new MlnxosBackupDriver());
        // ArubaWifiController1BackupDriver and ArubaWifiController2BackupDriver are added as an
        // adjacent pair, so variant 1 is iterated just before variant 2.
        cliBackupDrivers.add(new ArubaWifiController1BackupDriver());
        cliBackupDrivers.add(new ArubaWifiController2BackupDriver());
        cliBackupDrivers.add(new DellNseriesBackupDriver());
        cliBackupDrivers.add(new PattonSmartnodeBackupDriver());
        cliBackupDrivers.add(new ExtremeSlxosBackupDriver());
        cliBackupDrivers.add(new ExtremeWingApBackupDriver());
        cliBackupDrivers.add(new F5TmosBackupDriver());
        cliBackupDrivers.add(new HorizonCompactBackupDriver());
        cliBackupDrivers.add(new AudiocodesMediantBackupDriver());
        // DellPowerconnect3BackupDriver completes the numbered DellPowerconnect trio. Its members
        // were added at three separate points, still in the numeric order 1, 2, 3.
        cliBackupDrivers.add(new DellPowerconnect3BackupDriver());
        cliBackupDrivers.add(new Hp1920sBackupDriver());
        cliBackupDrivers.add(new NomadixAgBackupDriver());
        cliBackupDrivers.add(new ZyxelMetroSwitchBackupDriver());
        cliBackupDrivers.add(new H3cBackupDriver());
        // CiscoSmb2BackupDriver joins here, long after CiscoSmb1BackupDriver, keeping the
        // 1-before-2 order for that pair.
        cliBackupDrivers.add(new CiscoSmb2BackupDriver());
        cliBackupDrivers.add(new A10ThunderBackupDriver());
        cliBackupDrivers.add(new LenovoNosBackupDriver());
        cliBackupDrivers.add(new OcnosBackupDriver());
        cliBackupDrivers.add(new OmniswitchBackupDriver());
        cliBackupDrivers.add(new FirebrickBackupDriver());
        cliBackupDrivers.add(new TurrisLinuxBackupDriver());
        cliBackupDrivers.add(new InfinetBackupDriver());
        cliBackupDrivers.add(new RuckusWirelessBridgeBackupDriver());
        // _3comLockedBackupDriver enters here, long after _3comBackupDriver, so it follows that
        // driver in iteration order.
        cliBackupDrivers.add(new _3comLockedBackupDriver());
        cliBackupDrivers.add(new SonicosBackupDriver());
        cliBackupDrivers.add(new ExablazeFusionBackupDriver());
        cliBackupDrivers.add(new TelcosysTmarcBackupDriver());
        cliBackupDrivers.add(new MetamakoBackupDriver());
        cliBackupDrivers.add(new DraytekVigorBackupDriver());
        cliBackupDrivers.add(new ExindaBackupDriver());
        cliBackupDrivers.add(new ZhoneMxkBackupDriver());
        // Last add. A driver appended after this point comes last in iteration order for both
        // services, and placing it earlier moves it ahead of every driver added after it.
        cliBackupDrivers.add(new BlonderTongueBackupDriver());
    }

    /**
     * Sole constructor, so Spring injects DravevanCoreProperties here. This ensures the properties
     * field is set before buildDriverSet runs.
     */
    public CliBackupConfiguration(DravevanCoreProperties properties) {
        // The only assignment of the field; since it is final, the reference is never replaced
        // afterwards.
        this.properties = properties;
    }

}
