/*
 * Builds, once, a registry of CLI device family specifications and an index from each device type
 * to the specification that handles it. The private constructor registers each vendor's
 * specification singleton in a fixed order. registerDeviceSpecification adds each one to a set and
 * writes one map entry per compatible type, so a later registration replaces an earlier one for
 * any type both claim. Callers reach the shared instance through getInstance, then look up a type
 * with getDeviceSpecificationOf or read the map or set directly.
 */
package net.dravevan.core.drivers.definitions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dravevan.core.drivers.vendors._3com._3comLockedSpecification;
import net.dravevan.core.drivers.vendors._3com._3comSpecification;
import net.dravevan.core.drivers.vendors.a10.A10ThunderSpecification;
import net.dravevan.core.drivers.vendors.adtran.AdtranAosSpecification;
import net.dravevan.core.drivers.vendors.alcatel.OmniswitchSpecification;
import net.dravevan.core.drivers.vendors.alliedtelesis.AlliedwareSpecification;
import net.dravevan.core.drivers.vendors.araknis.AraknisSwitchSpecification;
import net.dravevan.core.drivers.vendors.arista.AristaEosSpecification;
import net.dravevan.core.drivers.vendors.aruba.ArubaIapSpecification;
import net.dravevan.core.drivers.vendors.aruba.ArubaWifiController1Specification;
import net.dravevan.core.drivers.vendors.aruba.ArubaWifiController2Specification;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMediantSpecification;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMpSpecification;
import net.dravevan.core.drivers.vendors.blondertongue.BlonderTongueCmtsSpecification;
import net.dravevan.core.drivers.vendors.brocade.BrocadeFosSpecification;
import net.dravevan.core.drivers.vendors.brocade.BrocadeNosSpecification;
import net.dravevan.core.drivers.vendors.brocade.IronwareIcxMlxeSpecification;
import net.dravevan.core.drivers.vendors.calix.CalixE7Specification;
import net.dravevan.core.drivers.vendors.calix.CalixOccamosSpecification;
import net.dravevan.core.drivers.vendors.cambium.CambiumEpmpSpecification;
import net.dravevan.core.drivers.vendors.casa.CasaCmtsSpecification;
import net.dravevan.core.drivers.vendors.ciena.CienaSaosSpecification;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaSpecification;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaTdSpecification;
import net.dravevan.core.drivers.vendors.cisco.CiscoFirepowerTdmSpecification;
import net.dravevan.core.drivers.vendors.cisco.CiscoFxosSpecification;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosSpecification;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosXrSpecification;
import net.dravevan.core.drivers.vendors.cisco.CiscoNxosSpecification;
import net.dravevan.core.drivers.vendors.cisco.CiscoSmb1Specification;
import net.dravevan.core.drivers.vendors.cisco.CiscoSmb2Specification;
import net.dravevan.core.drivers.vendors.cisco.CiscoWlcSpecification;
import net.dravevan.core.drivers.vendors.citrix.NetscalerSpecification;
import net.dravevan.core.drivers.vendors.cts.CtsFosSpecification;
import net.dravevan.core.drivers.vendors.cumulus.CumulusLinuxSpecification;
import net.dravevan.core.drivers.vendors.dcn.DcnSwitchSpecification;
import net.dravevan.core.drivers.vendors.dell.DellFtosRtosSpecification;
import net.dravevan.core.drivers.vendors.dell.DellNseriesSpecification;
import net.dravevan.core.drivers.vendors.dell.DellOs10Specification;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect1Specification;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect2Specification;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect3Specification;
import net.dravevan.core.drivers.vendors.dlink.DlinkManagedSwitchSpecification;
import net.dravevan.core.drivers.vendors.dlink.DlinkXstackSpecification;
import net.dravevan.core.drivers.vendors.dragonwave.HorizonCompactSpecification;
import net.dravevan.core.drivers.vendors.draytek.DraytekVigorSpecification;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch1Specification;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch2Specification;
import net.dravevan.core.drivers.vendors.exablaze.ExablazeFusionSpecification;
import net.dravevan.core.drivers.vendors.exalt.ExaltExtendairSpecification;
import net.dravevan.core.drivers.vendors.exinda.ExindaSpecification;
import net.dravevan.core.drivers.vendors.extreme.ExtremeSlxosSpecification;
import net.dravevan.core.drivers.vendors.extreme.ExtremeWingApSpecification;
import net.dravevan.core.drivers.vendors.extreme.ExtremeXosSpecification;
import net.dravevan.core.drivers.vendors.extreme.ExtremewareSpecification;
import net.dravevan.core.drivers.vendors.f5.F5TmosSpecification;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch1Specification;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch2Specification;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch3Specification;
import net.dravevan.core.drivers.vendors.firebrick.FirebrickSpecification;
import net.dravevan.core.drivers.vendors.fortinet.FortiosSpecification;
import net.dravevan.core.drivers.vendors.gcom.GcomSwitchSpecification;
import net.dravevan.core.drivers.vendors.h3c.H3cSpecification;
import net.dravevan.core.drivers.vendors.halon.HalonSecurityrouterSpecification;
import net.dravevan.core.drivers.vendors.harmonic.HarmonicSpecification;
import net.dravevan.core.drivers.vendors.hp.Hp1920sSpecification;
import net.dravevan.core.drivers.vendors.hp.HpArubaosCxSpecification;
import net.dravevan.core.drivers.vendors.hp.HpBladeSwitchSpecification;
import net.dravevan.core.drivers.vendors.hp.HpBladesystemSpecification;
import net.dravevan.core.drivers.vendors.hp.HpComwareSpecification;
import net.dravevan.core.drivers.vendors.hp.HpLockedComwareSpecification;
import net.dravevan.core.drivers.vendors.hp.HpMsaStorageSpecification;
import net.dravevan.core.drivers.vendors.hp.HpMsmControllerSpecification;
import net.dravevan.core.drivers.vendors.hp.HpeStorefabricSpecification;
import net.dravevan.core.drivers.vendors.hp.HpeVirtualConnectSpecification;
import net.dravevan.core.drivers.vendors.huawei.HuaweiH3cVrpSpecification;
import net.dravevan.core.drivers.vendors.ignitenet.FusionswitchSpecification;
import net.dravevan.core.drivers.vendors.ignitenet.MetrolinqSpecification;
import net.dravevan.core.drivers.vendors.infinet.InfinetSpecification;
import net.dravevan.core.drivers.vendors.juniper.JunosSpecification;
import net.dravevan.core.drivers.vendors.lancom.LancomRouterSpecification;
import net.dravevan.core.drivers.vendors.lenovo.LenovoNosSpecification;
import net.dravevan.core.drivers.vendors.mellanox.MlnxosSpecification;
import net.dravevan.core.drivers.vendors.metamako.MetamakoSpecification;
import net.dravevan.core.drivers.vendors.mikrotik.MikrotikRosSpecification;
import net.dravevan.core.drivers.vendors.netonix.NetonixSwitchSpecification;
import net.dravevan.core.drivers.vendors.netscreen.ScreenosSpecification;
import net.dravevan.core.drivers.vendors.nokia.NokiaTimosSpecification;
import net.dravevan.core.drivers.vendors.nomadix.NomadixAgSpecification;
import net.dravevan.core.drivers.vendors.ocnos.OcnosSpecification;
import net.dravevan.core.drivers.vendors.paloalto.PaloaltoFirewallSpecification;
import net.dravevan.core.drivers.vendors.patton.PattonSmartnodeSpecification;
import net.dravevan.core.drivers.vendors.pfsense.Pfsense2xxSpecification;
import net.dravevan.core.drivers.vendors.planet.PlanetSpecification;
import net.dravevan.core.drivers.vendors.procurve.ProcurveSpecification;
import net.dravevan.core.drivers.vendors.quanta.QuantaSpecification;
import net.dravevan.core.drivers.vendors.ruckus.RuckusApSpecification;
import net.dravevan.core.drivers.vendors.ruckus.RuckusUnleashedSpecification;
import net.dravevan.core.drivers.vendors.ruckus.RuckusWirelessBridgeSpecification;
import net.dravevan.core.drivers.vendors.ruckus.RuckusZonedirectorSpecification;
import net.dravevan.core.drivers.vendors.siklu.SikluEtherhaulSpecification;
import net.dravevan.core.drivers.vendors.sonicwall.SonicosSpecification;
import net.dravevan.core.drivers.vendors.sophos.SophosUtmSpecification;
import net.dravevan.core.drivers.vendors.telcosystems.TelcosysTmarcSpecification;
import net.dravevan.core.drivers.vendors.tplink.TplinkSwitchSpecification;
import net.dravevan.core.drivers.vendors.turris.TurrisLinuxSpecification;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgerouterSpecification;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgeswitchSpecification;
import net.dravevan.core.drivers.vendors.ubnt.UbntUniversalSpecification;
import net.dravevan.core.drivers.vendors.vyatta.VyattaSpecification;
import net.dravevan.core.drivers.vendors.vyos.VyosSpecification;
import net.dravevan.core.drivers.vendors.watchguard.WatchguardFirewareSpecification;
import net.dravevan.core.drivers.vendors.zhone.ZhoneMxkSpecification;
import net.dravevan.core.drivers.vendors.zte.ZteZxr10Specification;
import net.dravevan.core.drivers.vendors.zyxel.ZywallSpecification;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelMetroSwitchSpecification;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelSwitchSpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Final with a private constructor, so the static instance below is the only one. All registration
 * finishes while the class is being initialized, before getInstance can return it.
 */
public final class CliDeviceFamilySpecificationHolder {

    /**
     * Created during class initialization, so the whole constructor, including every spec's
     * getInstance call, runs the first time this class is used. An exception from any of them
     * fails that initialization, and the class then cannot be used.
     */
    private static final CliDeviceFamilySpecificationHolder instance = new CliDeviceFamilySpecificationHolder();

    /**
     * One entry per device type, holding the spec registered last among those listing it. Types
     * that no spec lists have no entry.
     */
    private final Map<DeviceType, DeviceFamilySpecification> typeMap = new HashMap<>();
    /**
     * Holds every registered spec, including one whose types were all claimed by later specs and
     * so cannot be reached through typeMap. As a HashSet it keeps only one of two equal specs and
     * iterates in no fixed order, not registration order.
     */
    private final Set<DeviceFamilySpecification> deviceSpecifications = new HashSet<>();

    /**
     * Instance fields are initialized before this body runs, so both collections exist here even
     * though the static instance is declared above them. Call order matters wherever specs share a
     * device type. For example, if A lists X and Y and a later B lists Y, lookups give X to A and
     * Y to B, while the set holds both A and B.
     */
    private CliDeviceFamilySpecificationHolder() {
        // The holder keeps whatever object each spec's getInstance returns. Whether the set treats
        // two registrations as one depends on those objects' equals and hashCode.
        registerDeviceSpecification(_3comLockedSpecification.getInstance());
        registerDeviceSpecification(_3comSpecification.getInstance());
        registerDeviceSpecification(A10ThunderSpecification.getInstance());
        registerDeviceSpecification(AdtranAosSpecification.getInstance());
        registerDeviceSpecification(AlliedwareSpecification.getInstance());
        registerDeviceSpecification(AraknisSwitchSpecification.getInstance());
        registerDeviceSpecification(AristaEosSpecification.getInstance());
        registerDeviceSpecification(ArubaIapSpecification.getInstance());
        registerDeviceSpecification(ArubaWifiController1Specification.getInstance());
        registerDeviceSpecification(ArubaWifiController2Specification.getInstance());
        registerDeviceSpecification(AudiocodesMediantSpecification.getInstance());
        registerDeviceSpecification(AudiocodesMpSpecification.getInstance());
        registerDeviceSpecification(BlonderTongueCmtsSpecification.getInstance());
        registerDeviceSpecification(BrocadeFosSpecification.getInstance());
        registerDeviceSpecification(BrocadeNosSpecification.getInstance());
        registerDeviceSpecification(IronwareIcxMlxeSpecification.getInstance());
        registerDeviceSpecification(CalixE7Specification.getInstance());
        registerDeviceSpecification(CasaCmtsSpecification.getInstance());
        // Sits between the two Calix specs, so the list is not strictly alphabetical. Reordering
        // it for tidiness can change which spec wins a shared device type.
        registerDeviceSpecification(CalixOccamosSpecification.getInstance());
        registerDeviceSpecification(CambiumEpmpSpecification.getInstance());
        registerDeviceSpecification(CienaSaosSpecification.getInstance());
        registerDeviceSpecification(CiscoAsaSpecification.getInstance());
        registerDeviceSpecification(CiscoFxosSpecification.getInstance());
        registerDeviceSpecification(CiscoFirepowerTdmSpecification.getInstance());
        registerDeviceSpecification(CiscoAsaTdSpecification.getInstance());
        registerDeviceSpecification(CiscoIosSpecification.getInstance());
        registerDeviceSpecification(CiscoIosXrSpecification.getInstance());
        registerDeviceSpecification(CiscoNxosSpecification.getInstance());
        registerDeviceSpecification(CiscoSmb1Specification.getInstance());
        registerDeviceSpecification(CiscoSmb2Specification.getInstance());
        registerDeviceSpecification(CiscoWlcSpecification.getInstance());
        registerDeviceSpecification(CtsFosSpecification.getInstance());
        registerDeviceSpecification(NetscalerSpecification.getInstance());
        registerDeviceSpecification(CumulusLinuxSpecification.getInstance());
        registerDeviceSpecification(DcnSwitchSpecification.getInstance());
        registerDeviceSpecification(DellNseriesSpecification.getInstance());
        registerDeviceSpecification(DellOs10Specification.getInstance());
        registerDeviceSpecification(DellPowerconnect1Specification.getInstance());
        registerDeviceSpecification(DellPowerconnect2Specification.getInstance());
        registerDeviceSpecification(DellPowerconnect3Specification.getInstance());
        registerDeviceSpecification(DellFtosRtosSpecification.getInstance());
        registerDeviceSpecification(DraytekVigorSpecification.getInstance());
        registerDeviceSpecification(DlinkXstackSpecification.getInstance());
        registerDeviceSpecification(DlinkManagedSwitchSpecification.getInstance());
        registerDeviceSpecification(HorizonCompactSpecification.getInstance());
        registerDeviceSpecification(EdgecoreSwitch1Specification.getInstance());
        registerDeviceSpecification(EdgecoreSwitch2Specification.getInstance());
        registerDeviceSpecification(ExablazeFusionSpecification.getInstance());
        registerDeviceSpecification(ExaltExtendairSpecification.getInstance());
        registerDeviceSpecification(ExtremeSlxosSpecification.getInstance());
        registerDeviceSpecification(ExtremewareSpecification.getInstance());
        registerDeviceSpecification(ExtremeWingApSpecification.getInstance());
        registerDeviceSpecification(ExtremeXosSpecification.getInstance());
        registerDeviceSpecification(ExindaSpecification.getInstance());
        registerDeviceSpecification(F5TmosSpecification.getInstance());
        registerDeviceSpecification(FiberstoreSwitch1Specification.getInstance());
        registerDeviceSpecification(FiberstoreSwitch2Specification.getInstance());
        registerDeviceSpecification(FirebrickSpecification.getInstance());
        registerDeviceSpecification(FortiosSpecification.getInstance());
        registerDeviceSpecification(GcomSwitchSpecification.getInstance());
        registerDeviceSpecification(H3cSpecification.getInstance());
        registerDeviceSpecification(HarmonicSpecification.getInstance());
        registerDeviceSpecification(HalonSecurityrouterSpecification.getInstance());
        registerDeviceSpecification(Hp1920sSpecification.getInstance());
        registerDeviceSpecification(HpBladeSwitchSpecification.getInstance());
        registerDeviceSpecification(HpBladesystemSpecification.getInstance());
        registerDeviceSpecification(HpComwareSpecification.getInstance());
        registerDeviceSpecification(HpLockedComwareSpecification.getInstance());
        registerDeviceSpecification(HpMsaStorageSpecification.getInstance());
        registerDeviceSpecification(HpMsmControllerSpecification.getInstance());
        registerDeviceSpecification(HpeStorefabricSpecification.getInstance());
        registerDeviceSpecification(HpeVirtualConnectSpecification.getInstance());
        registerDeviceSpecification(HpArubaosCxSpecification.getInstance());
        registerDeviceSpecification(HuaweiH3cVrpSpecification.getInstance());
        registerDeviceSpecification(FusionswitchSpecification.getInstance());
        registerDeviceSpecification(MetrolinqSpecification.getInstance());
        registerDeviceSpecification(InfinetSpecification.getInstance());
        registerDeviceSpecification(JunosSpecification.getInstance());
        registerDeviceSpecification(LancomRouterSpecification.getInstance());
        registerDeviceSpecification(LenovoNosSpecification.getInstance());
        registerDeviceSpecification(MlnxosSpecification.getInstance());
        registerDeviceSpecification(MetamakoSpecification.getInstance());
        registerDeviceSpecification(MikrotikRosSpecification.getInstance());
        registerDeviceSpecification(NetonixSwitchSpecification.getInstance());
        registerDeviceSpecification(NomadixAgSpecification.getInstance());
        registerDeviceSpecification(ScreenosSpecification.getInstance());
        registerDeviceSpecification(NokiaTimosSpecification.getInstance());
        registerDeviceSpecification(OcnosSpecification.getInstance());
        registerDeviceSpecification(OmniswitchSpecification.getInstance());
        registerDeviceSpecification(PaloaltoFirewallSpecification.getInstance());
        registerDeviceSpecification(PattonSmartnodeSpecification.getInstance());
        registerDeviceSpecification(Pfsense2xxSpecification.getInstance());
        registerDeviceSpecification(PlanetSpecification.getInstance());
        registerDeviceSpecification(ProcurveSpecification.getInstance());
        registerDeviceSpecification(QuantaSpecification.getInstance());
        registerDeviceSpecification(RuckusApSpecification.getInstance());
        registerDeviceSpecification(RuckusWirelessBridgeSpecification.getInstance());
        registerDeviceSpecification(RuckusUnleashedSpecification.getInstance());
        registerDeviceSpecification(RuckusZonedirectorSpecification.getInstance());
        registerDeviceSpecification(SikluEtherhaulSpecification.getInstance());
        registerDeviceSpecification(SonicosSpecification.getInstance());
        registerDeviceSpecification(SophosUtmSpecification.getInstance());
        registerDeviceSpecification(TelcosysTmarcSpecification.getInstance());
        registerDeviceSpecification(TplinkSwitchSpecification.getInstance());
        registerDeviceSpecification(TurrisLinuxSpecification.getInstance());
        registerDeviceSpecification(UbntEdgerouterSpecification.getInstance());
        registerDeviceSpecification(UbntEdgeswitchSpecification.getInstance());
        registerDeviceSpecification(UbntUniversalSpecification.getInstance());
        registerDeviceSpecification(VyattaSpecification.getInstance());
        registerDeviceSpecification(VyosSpecification.getInstance());
        registerDeviceSpecification(WatchguardFirewareSpecification.getInstance());
        registerDeviceSpecification(ZteZxr10Specification.getInstance());
        registerDeviceSpecification(ZyxelMetroSwitchSpecification.getInstance());
        registerDeviceSpecification(ZyxelSwitchSpecification.getInstance());
        registerDeviceSpecification(ZywallSpecification.getInstance());
        // Registered after the Zyxel specs rather than with the other Fiberstore ones. Any device
        // type it shares with an earlier spec resolves to it.
        registerDeviceSpecification(FiberstoreSwitch3Specification.getInstance());
        // Last registration, so no later call can take over any device type it lists.
        registerDeviceSpecification(ZhoneMxkSpecification.getInstance());
    }

    /**
     * The spec enters the set before indexing, so it is listed even when getCompatibleDeviceTypes
     * yields no types. Each listed type then overwrites any earlier owner in typeMap without a
     * check. A null collection would throw NullPointerException in the for-each and fail class
     * initialization.
     */
    private void registerDeviceSpecification(DeviceFamilySpecification spec) {
        deviceSpecifications.add(spec);

        for (DeviceType deviceType : spec.getCompatibleDeviceTypes()) {
            typeMap.put(deviceType, spec);
        }
    }

    /**
     * A plain HashMap lookup. It returns null for any type no registered spec lists, so callers
     * must handle null. Where several specs claim the type, it returns the last one registered.
     */
    public DeviceFamilySpecification getDeviceSpecificationOf(DeviceType deviceType) {
        return typeMap.get(deviceType);
    }

    /**
     * No lazy creation or locking is needed, because the JVM finishes class initialization before
     * any thread can read the static field.
     */
    public static CliDeviceFamilySpecificationHolder getInstance() {
        return instance;
    }

    /**
     * Returns the internal HashMap itself. Any change a caller makes alters lookups for every user
     * of the shared instance.
     */
    public Map<DeviceType, DeviceFamilySpecification> getTypeMap() {
        return typeMap;
    }

    /**
     * Returns the internal HashSet itself. Adding or removing through it changes the registry
     * everyone shares, without updating typeMap.
     */
    public Set<DeviceFamilySpecification> getDeviceSpecifications() {
        return deviceSpecifications;
    }
}
