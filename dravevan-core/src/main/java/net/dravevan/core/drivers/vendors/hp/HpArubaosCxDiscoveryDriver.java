/*
 * Recognises an ArubaOS-CX switch. Phase 1 checks only the prompt. Phase 2 enters enable mode and
 * runs show system, pairing a model-capturing regex with a second pattern that finds the OS name.
 * resultBuilder tags a match as HP vendor and ARUBA_OS_CX type. Enable handling comes from the
 * HpArubaosCxSpecification singleton.
 */
package net.dravevan.core.drivers.vendors.hp;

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

public final class HpArubaosCxDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpArubaosCxDiscoveryDriver.class);

    /**
     * (?im) makes the pattern case-insensitive with per-line $. For example, in "Product Name :
     * JL1A 6300M 24G" the optional group skips the J-led token and its space, and group 1 lazily
     * takes "6300M", stopping at the next horizontal whitespace or line end.
     */
    private static final Pattern PHASE2_MATCHER = Pattern.compile("(?im)Product Name\\h+:\\h*(?:J.+? )?(.+?)(?:\\h+|$)");
    /**
     * Given to matchAndFind alongside the matcher; it finds "ArubaOS-CX" in any letter case.
     */
    private static final Pattern PHASE2_CHECK = Pattern.compile("(?i)ArubaOS-CX");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpArubaosCxSpecification.getInstance();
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
        // Enable mode is entered first, which also runs the specification's paging hook; the
        // single check sends show system.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind("show system", Matchers.regexp(PHASE2_MATCHER), 30, PHASE2_CHECK))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, DeviceType.ARUBA_OS_CX);
    }
}
