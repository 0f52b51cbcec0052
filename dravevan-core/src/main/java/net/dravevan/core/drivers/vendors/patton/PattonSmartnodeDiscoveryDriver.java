/*
 * Recognises Patton SmartNode devices in stages: an SSH server identity check, a phase-one prompt
 * score, and a phase-two check in enable mode on the version output. The version line must name an
 * SN product, and the output must also contain 'SIP'. A pass builds a Patton SmartNode result
 * using the shared family specification.
 */
package net.dravevan.core.drivers.vendors.patton;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class PattonSmartnodeDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(PattonSmartnodeDiscoveryDriver.class);
    /**
     * Case-sensitive: a lower-case 'sip' does not satisfy the phase-two check.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("SIP");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return PattonSmartnodeSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        // Either substring is enough; identity must not be null, because contains is called on it
        // directly.
        return identity.contains("InalpSSH") || identity.contains("PattonSSH");
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version",
                        Matchers.regexp("Product ?[Nn]ame\\h+:\\h+SN(.+)"), 20, PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.PATTON, DeviceType.PATTON_SMARTNODE);
    }
}
