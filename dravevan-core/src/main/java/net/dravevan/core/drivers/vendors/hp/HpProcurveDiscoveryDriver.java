/*
 * Supplies the HP-specific pieces to the inherited Procurve discovery flow: its own logger, a
 * phase-2 configuration of two weighted command checks, and a result builder that tags a match as
 * vendor HP with the HP Procurve device type. Members not overridden here come from
 * ProcurveDiscoveryDriver.
 */
package net.dravevan.core.drivers.vendors.hp;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.vendors.procurve.ProcurveDiscoveryDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/*
 * The driver handles generic HP switch models.
 * Dravevan tracks the devices from HP family as HP Procurve instead.
 */
final public class HpProcurveDiscoveryDriver extends ProcurveDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpProcurveDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Weights are 30 and 20. The first regex accepts ProCurve, HP or HPE, then a J-number,
        // with "switch" either before or after the model. For example, "ProCurve J9019B Switch
        // 2510B-24, revision" captures "2510B-24" in group 1. The second check wants a "Chassis:"
        // line ending in a J-number.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("getMIB \"1.3.6.1.2.1.1.1.0\"", Matchers.regexp("(?i)(?:ProCurve|HPE?) J.+ (?:switch (.+?)|(.+) switch), "), 30))
                .p2check(Phase2Configuration.P2Check.match("show modules", Matchers.regexp("(?i)Chassis: +(.+) +J.+ "), 20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.HP_PROCURVE);
    }

}
