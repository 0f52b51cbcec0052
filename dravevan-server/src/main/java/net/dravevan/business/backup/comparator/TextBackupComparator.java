/*
 * Decides whether two configuration backups of one device are the same. It compares them either
 * byte for byte, or after a device-specific filter has stripped content that changes between runs
 * without a real configuration change. A single static set of text filters is built once when the
 * class loads and is shared by every comparator instance. Each instance fixes a device type and a
 * flag at construction. When the flag is set, the byte-array compare turns its inputs into strings
 * and hands them to the string compare, which picks a filter whose applicable device types include
 * the instance's type; when the flag is clear, neither conversion nor filtering happens.
 */
package net.dravevan.business.backup.comparator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.backup.filters.text.TextBackupFilter;
import net.dravevan.business.backup.filters.vendors.a10.A10ThunderBackupFilter;
import net.dravevan.business.backup.filters.vendors.adtran.AdtranAosBackupFilter;
import net.dravevan.business.backup.filters.vendors.alcatel.OmniswitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.alliedtelesis.AlliedwareBackupFilter;
import net.dravevan.business.backup.filters.vendors.araknis.AraknisSwitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.arista.AristaBackupFilter;
import net.dravevan.business.backup.filters.vendors.aruba.ArubaIapBackupFilter;
import net.dravevan.business.backup.filters.vendors.aruba.ArubaWifiControllerBackupFilter;
import net.dravevan.business.backup.filters.vendors.audiocodes.AudiocodesMediantBackupFilter;
import net.dravevan.business.backup.filters.vendors.audiocodes.AudiocodesMpBackupFilter;
import net.dravevan.business.backup.filters.vendors.blondertongue.BlonderTongueCmtsBackupFilter;
import net.dravevan.business.backup.filters.vendors.brocade.BrocadeFosBackupFilter;
import net.dravevan.business.backup.filters.vendors.brocade.BrocadeNosBackupFilter;
import net.dravevan.business.backup.filters.vendors.brocade.IronwareIcxMlxeBackupFilter;
import net.dravevan.business.backup.filters.vendors.calix.CalixE7BackupFilter;
import net.dravevan.business.backup.filters.vendors.calix.CalixOccamosBackupFilter;
import net.dravevan.business.backup.filters.vendors.cambium.CambiumEpmpBackupFilter;
import net.dravevan.business.backup.filters.vendors.casa.CasaCmtsBackupFilter;
import net.dravevan.business.backup.filters.vendors.ciena.CienaSaosBackupFilter;
import net.dravevan.business.backup.filters.vendors.cisco.CiscoAsaBackupFilter;
import net.dravevan.business.backup.filters.vendors.cisco.CiscoFxosBackupFilter;
import net.dravevan.business.backup.filters.vendors.cisco.CiscoIosBackupFilter;
import net.dravevan.business.backup.filters.vendors.cisco.CiscoIosXrBackupFilter;
import net.dravevan.business.backup.filters.vendors.cisco.CiscoNxosBackupFilter;
import net.dravevan.business.backup.filters.vendors.cisco.CiscoSmbBackupFilter;
import net.dravevan.business.backup.filters.vendors.cisco.CiscoWlcBackupFilter;
import net.dravevan.business.backup.filters.vendors.citrix.NetscalerBackupFilter;
import net.dravevan.business.backup.filters.vendors.cts.CtsFosBackupFilter;
import net.dravevan.business.backup.filters.vendors.cumulus.CumulusLinuxBackupFilter;
import net.dravevan.business.backup.filters.vendors.dcn.DcnSwitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.dell.DellFtosRtosBackupFilter;
import net.dravevan.business.backup.filters.vendors.dell.DellNseriesBackupFilter;
import net.dravevan.business.backup.filters.vendors.dell.DellOs10BackupFilter;
import net.dravevan.business.backup.filters.vendors.dell.DellPowerconnectBackupFilter;
import net.dravevan.business.backup.filters.vendors.dlink.DlinkSwitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.dragonwave.DragonwaveBackupFilter;
import net.dravevan.business.backup.filters.vendors.draytek.DraytekBackupFilter;
import net.dravevan.business.backup.filters.vendors.edgecore.EdgecoreSwitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.exablaze.ExablazeBackupFilter;
import net.dravevan.business.backup.filters.vendors.exalt.ExaltExtendairBackupFilter;
import net.dravevan.business.backup.filters.vendors.exinda.ExindaBackupFilter;
import net.dravevan.business.backup.filters.vendors.extreme.ExtremeSlxosBackupFilter;
import net.dravevan.business.backup.filters.vendors.extreme.ExtremeWingApBackupFilter;
import net.dravevan.business.backup.filters.vendors.extreme.ExtremeXosBackupFilter;
import net.dravevan.business.backup.filters.vendors.extreme.ExtremewareBackupFilter;
import net.dravevan.business.backup.filters.vendors.f5.F5TmosBackupFilter;
import net.dravevan.business.backup.filters.vendors.fiberstore.FiberstoreBackupFilter;
import net.dravevan.business.backup.filters.vendors.firebrick.FirebrickBackupFilter;
import net.dravevan.business.backup.filters.vendors.fortinet.FortiosBackupFilter;
import net.dravevan.business.backup.filters.vendors.gcom.GcomBackupFilter;
import net.dravevan.business.backup.filters.vendors.h3c.H3cBackupFilter;
import net.dravevan.business.backup.filters.vendors.halon.HalonSecurityrouterBackupFilter;
import net.dravevan.business.backup.filters.vendors.harmonic.HarmonicBackupFilter;
import net.dravevan.business.backup.filters.vendors.hp.Hp1920sBackupFilter;
import net.dravevan.business.backup.filters.vendors.hp.HpBladeSwitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.hp.HpBladesystemBackupFilter;
import net.dravevan.business.backup.filters.vendors.hp.HpMsaStorageBackupFilter;
import net.dravevan.business.backup.filters.vendors.hp.HpMsmControllerBackupFilter;
import net.dravevan.business.backup.filters.vendors.hp.ProcurveBackupFilter;
import net.dravevan.business.backup.filters.vendors.hp.StorefabricBackupFilter;
import net.dravevan.business.backup.filters.vendors.hp.VirtualConnectBackupFilter;
import net.dravevan.business.backup.filters.vendors.ignitenet.IgnitenetFusionswitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.ignitenet.IgnitenetMetrolinqBackupFilter;
import net.dravevan.business.backup.filters.vendors.infinet.InfinetBackupFilter;
import net.dravevan.business.backup.filters.vendors.juniper.JunosBackupFilter;
import net.dravevan.business.backup.filters.vendors.lancom.LancomRouterBackupFilter;
import net.dravevan.business.backup.filters.vendors.lenovo.LenovoNosBackupFilter;
import net.dravevan.business.backup.filters.vendors.mellanox.MlnxosBackupFilter;
import net.dravevan.business.backup.filters.vendors.metamako.MetamakoBackupFilter;
import net.dravevan.business.backup.filters.vendors.mikrotik.MikrotikBackupFilter;
import net.dravevan.business.backup.filters.vendors.netonix.NetonixSwitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.netscreen.ScreenosBackupFilter;
import net.dravevan.business.backup.filters.vendors.nokia.NokiaTimosBackupFilter;
import net.dravevan.business.backup.filters.vendors.nomadix.NomadixAgBackupFilter;
import net.dravevan.business.backup.filters.vendors.osnos.OcnosBackupFilter;
import net.dravevan.business.backup.filters.vendors.paloalto.PaloaltoFirewallBackupFilter;
import net.dravevan.business.backup.filters.vendors.patton.PattonSmartnodeBackupFilter;
import net.dravevan.business.backup.filters.vendors.pfsense.Pfsense2xxBackupFilter;
import net.dravevan.business.backup.filters.vendors.planet.PlanetBackupFilter;
import net.dravevan.business.backup.filters.vendors.quanta.QuantaBackupFilter;
import net.dravevan.business.backup.filters.vendors.ruckus.RuckusApBackupFilter;
import net.dravevan.business.backup.filters.vendors.ruckus.RuckusSmartosBackupFilter;
import net.dravevan.business.backup.filters.vendors.siklu.SikluEtherhaulBackupFilter;
import net.dravevan.business.backup.filters.vendors.sonicwall.SonicosBackupFilter;
import net.dravevan.business.backup.filters.vendors.sophos.SophosUtmBackupFilter;
import net.dravevan.business.backup.filters.vendors.telcosystems.TelcosystemsBackupFilter;
import net.dravevan.business.backup.filters.vendors.tplink.TplinkSwitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.turris.TurrisOSBackupFilter;
import net.dravevan.business.backup.filters.vendors.ubnt.UbntEdgerouterBackupFilter;
import net.dravevan.business.backup.filters.vendors.ubnt.UbntEdgeswitchBackupFilter;
import net.dravevan.business.backup.filters.vendors.ubnt.UbntUniversalBackupFilter;
import net.dravevan.business.backup.filters.vendors.vyatta.VyattaBackupFilter;
import net.dravevan.business.backup.filters.vendors.vyos.VyosBackupFilter;
import net.dravevan.business.backup.filters.vendors.watchguard.WatchguardFirewareBackupFilter;
import net.dravevan.business.backup.filters.vendors.zhone.ZhoneMxkBackupFilter;
import net.dravevan.business.backup.filters.vendors.zte.ZteZxr10BackupFilter;
import net.dravevan.business.backup.filters.vendors.zyxel.ZywallBackupFilter;
import net.dravevan.business.backup.filters.vendors.zyxel.ZyxelSwitchBackupFilter;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Text backup comparator
 *
 */
@Slf4j
public final class TextBackupComparator {

    /**
     * Shared by all instances and threads, and filled only in the static initializer below. Being
     * a HashSet, it keeps no insertion order and drops an added filter that equals one already
     * present, as decided by the filters' own equals and hashCode.
     */
    private static final Set<TextBackupFilter> FILTER_SET = new HashSet<>();

    static {
        // Runs once, when the class is first initialized, so this line is logged at most once per
        // class loader.
        log.debug("Loading text backup dynamic content filters");

        // The order in which compare later visits these filters is decided by the HashSet, not by
        // this list. So when two filters cover the same device type, which one is used is not
        // fixed by the order written here.
        FILTER_SET.add(new H3cBackupFilter());
        FILTER_SET.add(new A10ThunderBackupFilter());
        FILTER_SET.add(new AdtranAosBackupFilter());
        FILTER_SET.add(new AlliedwareBackupFilter());
        FILTER_SET.add(new AraknisSwitchBackupFilter());
        FILTER_SET.add(new AristaBackupFilter());
        FILTER_SET.add(new ArubaIapBackupFilter());
        FILTER_SET.add(new ArubaWifiControllerBackupFilter());
        FILTER_SET.add(new AudiocodesMediantBackupFilter());
        FILTER_SET.add(new AudiocodesMpBackupFilter());
        FILTER_SET.add(new BrocadeFosBackupFilter());
        FILTER_SET.add(new BrocadeNosBackupFilter());
        FILTER_SET.add(new IronwareIcxMlxeBackupFilter());
        FILTER_SET.add(new CalixE7BackupFilter());
        FILTER_SET.add(new CalixOccamosBackupFilter());
        FILTER_SET.add(new CambiumEpmpBackupFilter());
        FILTER_SET.add(new CienaSaosBackupFilter());
        FILTER_SET.add(new CiscoAsaBackupFilter());
        FILTER_SET.add(new CiscoFxosBackupFilter());
        FILTER_SET.add(new CiscoIosBackupFilter());
        FILTER_SET.add(new CiscoIosXrBackupFilter());
        FILTER_SET.add(new CiscoNxosBackupFilter());
        FILTER_SET.add(new CiscoSmbBackupFilter());
        FILTER_SET.add(new CiscoWlcBackupFilter());
        FILTER_SET.add(new CtsFosBackupFilter());
        FILTER_SET.add(new NetscalerBackupFilter());
        FILTER_SET.add(new CumulusLinuxBackupFilter());
        FILTER_SET.add(new DcnSwitchBackupFilter());
        FILTER_SET.add(new DellNseriesBackupFilter());
        FILTER_SET.add(new DellOs10BackupFilter());
        FILTER_SET.add(new DellPowerconnectBackupFilter());
        FILTER_SET.add(new DellFtosRtosBackupFilter());
        FILTER_SET.add(new DlinkSwitchBackupFilter());
        FILTER_SET.add(new DragonwaveBackupFilter());
        FILTER_SET.add(new DraytekBackupFilter());
        FILTER_SET.add(new EdgecoreSwitchBackupFilter());
        FILTER_SET.add(new ExablazeBackupFilter());
        FILTER_SET.add(new ExaltExtendairBackupFilter());
        FILTER_SET.add(new ExtremeSlxosBackupFilter());
        FILTER_SET.add(new ExtremewareBackupFilter());
        FILTER_SET.add(new ExtremeWingApBackupFilter());
        FILTER_SET.add(new ExtremeXosBackupFilter());
        FILTER_SET.add(new F5TmosBackupFilter());
        FILTER_SET.add(new FiberstoreBackupFilter());
        FILTER_SET.add(new FirebrickBackupFilter());
        FILTER_SET.add(new FortiosBackupFilter());
        FILTER_SET.add(new GcomBackupFilter());
        FILTER_SET.add(new HalonSecurityrouterBackupFilter());
        FILTER_SET.add(new HarmonicBackupFilter());
        FILTER_SET.add(new Hp1920sBackupFilter());
        FILTER_SET.add(new HpBladeSwitchBackupFilter());
        FILTER_SET.add(new HpBladesystemBackupFilter());
        FILTER_SET.add(new HpMsaStorageBackupFilter());
        FILTER_SET.add(new HpMsmControllerBackupFilter());
        FILTER_SET.add(new StorefabricBackupFilter());
        FILTER_SET.add(new VirtualConnectBackupFilter());
        FILTER_SET.add(new IgnitenetFusionswitchBackupFilter());
        FILTER_SET.add(new IgnitenetMetrolinqBackupFilter());
        FILTER_SET.add(new InfinetBackupFilter());
        FILTER_SET.add(new JunosBackupFilter());
        FILTER_SET.add(new LancomRouterBackupFilter());
        FILTER_SET.add(new LenovoNosBackupFilter());
        FILTER_SET.add(new MetamakoBackupFilter());
        FILTER_SET.add(new MikrotikBackupFilter());
        FILTER_SET.add(new MlnxosBackupFilter());
        FILTER_SET.add(new NetonixSwitchBackupFilter());
        FILTER_SET.add(new NomadixAgBackupFilter());
        FILTER_SET.add(new ScreenosBackupFilter());
        FILTER_SET.add(new NokiaTimosBackupFilter());
        FILTER_SET.add(new OcnosBackupFilter());
        FILTER_SET.add(new OmniswitchBackupFilter());
        FILTER_SET.add(new PaloaltoFirewallBackupFilter());
        FILTER_SET.add(new PattonSmartnodeBackupFilter());
        FILTER_SET.add(new Pfsense2xxBackupFilter());
        FILTER_SET.add(new PlanetBackupFilter());
        FILTER_SET.add(new ProcurveBackupFilter());
        FILTER_SET.add(new QuantaBackupFilter());
        FILTER_SET.add(new RuckusApBackupFilter());
        FILTER_SET.add(new RuckusSmartosBackupFilter());
        FILTER_SET.add(new SikluEtherhaulBackupFilter());
        FILTER_SET.add(new SonicosBackupFilter());
        FILTER_SET.add(new SophosUtmBackupFilter());
        FILTER_SET.add(new TelcosystemsBackupFilter());
        FILTER_SET.add(new TplinkSwitchBackupFilter());
        FILTER_SET.add(new TurrisOSBackupFilter());
        FILTER_SET.add(new UbntEdgerouterBackupFilter());
        FILTER_SET.add(new UbntEdgeswitchBackupFilter());
        FILTER_SET.add(new UbntUniversalBackupFilter());
        FILTER_SET.add(new VyattaBackupFilter());
        FILTER_SET.add(new VyosBackupFilter());
        FILTER_SET.add(new WatchguardFirewareBackupFilter());
        FILTER_SET.add(new ZteZxr10BackupFilter());
        FILTER_SET.add(new ZyxelSwitchBackupFilter());
        FILTER_SET.add(new ZywallBackupFilter());
        FILTER_SET.add(new ExindaBackupFilter());
        FILTER_SET.add(new CasaCmtsBackupFilter());
        FILTER_SET.add(new ZhoneMxkBackupFilter());
        // A filter for another device type needs its own add call here. Without one, compare falls
        // back to plain string equality for that type even when dynamic content is ignored.
        FILTER_SET.add(new BlonderTongueCmtsBackupFilter());
    }

    /**
     * The current set of dynamic content filters
     */
    public static Set<TextBackupFilter> getFilterSet() {
        // Returns the same set object, not a copy. Anything a caller adds or removes through it
        // changes the filters every comparator consults from then on.
        return FILTER_SET;
    }

    /**
     * Device type used on each string compare to find an applicable filter; fixed for the life of
     * the instance.
     */
    private final DeviceType deviceType;

    /**
     * When true, compare converts to strings and filters. When false, both compare methods test
     * exact equality.
     */
    private final boolean ignoreDynamicContent;

    /**
     * Checks two byte arrays for equality.
     * <p>
     * When dynamic content is ignored, the arrays are compared as filtered strings.
     */
    boolean compare(byte[] backup1, byte[] backup2) {
        // With the flag clear, {65, 66} against {65, 66} gives true and {65, 66} against {65, 67}
        // gives false, through Arrays.equals and without any decoding.
        if (ignoreDynamicContent) {
            // Bytes are decoded with the platform default charset, so identical arrays give
            // identical strings within one JVM. A null array throws NullPointerException here,
            // while Arrays.equals in the other branch accepts nulls.
            String sBackup1 = new String(backup1);
            String sBackup2 = new String(backup2);

            // Delegates to the String overload, which checks the flag again. The flag is true on
            // this path, so filtering happens there.
            return compare(sBackup1, sBackup2);
        } else {
            // Exact byte-for-byte comparison: arrays of different length are unequal, and two null
            // arrays count as equal.
            return Arrays.equals(backup1, backup2);
        }

    }

    /**
     * Checks two strings for equality.
     * When dynamic content is ignored, applies the first filter applicable
     * to the device type and then does the equality check.
     */
    boolean compare(String backup1, String backup2) {
        // The flag is checked again because this overload can also be called directly from within
        // the package, not only through the byte-array version.
        if (ignoreDynamicContent) {

            // Visits filters in HashSet iteration order and stops at the first one that applies.
            for (TextBackupFilter filter : FILTER_SET) {
                // A filter matches when this instance's device type is among its applicable types.
                // A filter listing several device types can match any of them.
                if (filter.getApplicableDeviceTypes().contains(deviceType)) {
                    // The same filter is applied to both inputs, so whatever it rewrites or
                    // removes is treated alike on both sides. For example, if two backups differ
                    // only in content this filter strips, both filtered strings become identical
                    // and the method returns true.
                    backup1 = filter.filterDynamicContent(backup1);
                    backup2 = filter.filterDynamicContent(backup2);
                    // Returns right after the first applicable filter. No other filter is applied,
                    // even one that also lists this device type.
                    return backup1.equals(backup2);
                }
            }

            // Reached when no filter lists the device type. The backups are then compared
            // unfiltered, exactly as in the branch below.
            return backup1.equals(backup2);

        } else {
            // Plain string equality: a null backup1 throws NullPointerException, and a null
            // backup2 yields false.
            return backup1.equals(backup2);
        }
    }

    /**
     * Package-private, so comparators can only be created by classes in this package. The two
     * arguments decide everything compare does and cannot change afterwards.
     */
    TextBackupComparator(DeviceType deviceType, boolean ignoreDynamicContent) {
        this.deviceType = deviceType;
        this.ignoreDynamicContent = ignoreDynamicContent;
    }

}
