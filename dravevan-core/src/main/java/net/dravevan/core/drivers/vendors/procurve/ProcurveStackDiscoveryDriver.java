package net.dravevan.core.drivers.vendors.procurve;

import java.util.regex.MatchResult;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Identifies stacked Procurve switches from the member table of "show stacking", taking the model
 * of the commander member.
 */
public final class ProcurveStackDiscoveryDriver extends ProcurveDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ProcurveStackDiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 is the brand and group 2 the model of the member whose status is "Commander",
        // e.g. "  1  1cc1de-4b6500  HP J9729A 2920-48G-POE+ Switch  128 Commander" gives "HP" and
        // "2920-48G-POE+".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show stacking", Matchers.regexp("(?i)(ProCurve|HPE?|Aruba) J\\w+ (.+?) switch +\\d+ +Commander"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, null) {
            // Set by discoveredModel, which runs before discoveredType and discoveredVendor.
            private boolean aruba;

            @Override
            public String discoveredModel(MatchResult result) {
                this.aruba = result.group(1).equalsIgnoreCase("Aruba");
                return result.group(2).trim();
            }

            @Override
            public DeviceType discoveredType(String model) {
                return aruba ? DeviceType.ARUBA_PROCURVE : DeviceType.HP_PROCURVE;
            }

            @Override
            public DeviceVendor discoveredVendor() {
                return aruba ? DeviceVendor.ARUBA : DeviceVendor.HP;
            }
        };
    }
}
