/*
 * Identifies DCN switches in two phases and reports them as vendor DCN, type DCN_SWITCH. Phase 1
 * checks the prompt with a prompt potential of 10. Phase 2 runs show version, must match a line
 * containing " Device, ", and then searches the output for PHASE2_REGEX. The family specification
 * is the same instance the DCN backup driver uses.
 */
package net.dravevan.core.drivers.vendors.dcn;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public class DcnSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    /**
     * Alternation, so either the short name or the long name on its own is enough, e.g. output
     * containing just "DCN" passes the find step.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("DCN|Digital China Networks");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DcnSwitchSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(
                        Phase2Configuration.P2Check.matchAndFind(
                                "show version",
                                Matchers.regexp("(?m)^\\h*(.+) Device, .+"),
                                30,
                                PHASE2_REGEX
                        )
                ).build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.DCN, DeviceType.DCN_SWITCH);
    }
}
