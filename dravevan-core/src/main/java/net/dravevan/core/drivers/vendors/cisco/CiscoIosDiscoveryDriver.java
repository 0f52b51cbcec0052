/*
 * Identifies Cisco IOS routers and switches for the shared IOS family. The SSH server identity
 * must contain 'Cisco'. Phase one checks the prompt. Phase two runs 'show version', captures the
 * model with a regex and also looks for 'cisco' in any case. The result builder reports vendor
 * CISCO and picks switch or router from the captured model.
 */
package net.dravevan.core.drivers.vendors.cisco;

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

/**
 * Discovery driver for Cisco IOS devices
 */
public class CiscoIosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoIosDiscoveryDriver.class);

    /**
     * Case-insensitive pattern handed to phase two as its find check.
     */
    static final Pattern PHASE2_REGEX = Pattern.compile("(?i)cisco");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoIosSpecification.getInstance();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        // The check is case-sensitive, so an identity containing only lowercase 'cisco' is
        // rejected.
        return identity.contains("Cisco");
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
                .requiresEnable(requiresEnable())
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version", Matchers.regexp("[Cc]isco (.+?) .* ?\\(.+\\) ?.* ?(?:processor)?.+memory"), 30, PHASE2_REGEX))
                .build();
    }

    /**
     * Overridable so a subclass can make phase two enter enable mode; this driver returns false.
     */
    protected boolean requiresEnable() {
        return false;
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CISCO, null) {
            @Override
            public DeviceType discoveredType(String model) {
                // Models starting with WS, ME or CDB, or with C followed by four digits (for
                // example 'C2960X'), are switches. Anything else, such as 'ISR4331', is a router.
                if (model.matches("^WS.+|^ME.+|^CDB.+|^C\\d{4}[\\D\\S]*")) {
                    return DeviceType.CISCO_IOS_SWITCH;
                } else {
                    return DeviceType.CISCO_IOS_ROUTER;
                }
            }
        };
    }
}
