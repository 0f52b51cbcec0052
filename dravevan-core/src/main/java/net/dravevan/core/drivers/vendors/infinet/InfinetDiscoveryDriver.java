/*
 * Tells the generic CLI discovery driver how to recognise an InfiNet WANFleX device in two phases.
 * Phase 1 checks the prompt and searches for "InfiNet" in any letter case. Phase 2 runs `sys info`
 * without enable mode and matches a System line that ends in WANFleX. A positive result is
 * reported through a builder fixed to the InfiNet vendor and WANFleX type, and any server identity
 * containing "wanflex" in any case is accepted.
 */
package net.dravevan.core.drivers.vendors.infinet;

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

public class InfinetDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(InfinetDiscoveryDriver.class);

    private static final Pattern PHASE1_PATTERN_1 = Pattern.compile("(?i)InfiNet");
    /**
     * The possessive \h++ takes all the blanks, then the lazy group keeps the shortest text before
     * " WANFleX", so "System R5000 WANFleX" captures "R5000".
     */
    private static final Pattern PHASE2_PATTERN_1 = Pattern.compile("(?i)System\\h++(.+?) WANFleX");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return InfinetSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN_1, 10))
                .build();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        // Both sides are lowercased, so "WANFLEX" and "wanflex" both pass; a null identity throws
        // NullPointerException.
        return identity.toLowerCase().contains("WANFleX".toLowerCase());
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .requiresEnable(false)
                .p2check(Phase2Configuration.P2Check.match("sys info", Matchers.regexp(PHASE2_PATTERN_1), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.INFINET, DeviceType.INFINET_WANFLEX);
    }

}
