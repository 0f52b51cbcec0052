/*
 * Identifies Cisco IOS-XR devices. The SSH identity must contain 'Cisco', and phase one checks the
 * prompt with a prompt potential of 20. Phase two runs 'show version', captures a model beginning
 * with ASR, CRS or NCS, and looks for an IOS XR banner. Every match is reported as vendor CISCO
 * and type CISCO_IOS_XR.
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
 * Discovery driver for Cisco IOS-XR devices
 */
public final class CiscoIosXrDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoIosXrDiscoveryDriver.class);

    /**
     * Matches 'Cisco IOS XR', 'Cisco IOS-XR' or 'Cisco IOSXR' in any letter case.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("(?i)Cisco IOS.?XR");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoIosXrSpecification.getInstance();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        return identity.contains("Cisco");
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 takes the shortest text from ASR, CRS or NCS up to a space that is followed
        // later by '('. For example, 'cisco ASR9K Series (Intel' yields 'ASR9K'.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version", Matchers.regexp("[Cc]isco ((?:ASR|CRS|NCS).+?) .* ?\\("), 30, PHASE2_REGEX))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.CISCO, DeviceType.CISCO_IOS_XR);
    }
}
