package net.dravevan.core.drivers.vendors.aruba;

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
 * The driver handles Procurve switches sold under the Aruba name.
 */
final public class ArubaProcurveDiscoveryDriver extends ProcurveDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ArubaProcurveDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The system description must start with "Aruba J...". The model is in group 1 for "...
        // J... switch MODEL, " and in group 2 for "... J... MODEL switch, ", e.g. "Aruba JL258A
        // 2930F-8G-PoE+-2SFP+ Switch, revision WC.16.10" gives "2930F-8G-PoE+-2SFP+".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("getMIB \"1.3.6.1.2.1.1.1.0\"", Matchers.regexp("(?i)Aruba J.+ (?:switch (.+?)|(.+) switch), "), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ARUBA, DeviceType.ARUBA_PROCURVE);
    }

}
