/*
 * Recognises a Harmonic NSG device in two phases run by the parent discovery driver. Phase 1
 * checks the prompt and can look for the welcome banner. Phase 2 sends version and captures the
 * part-number line. On success resultBuilder labels the device with the Harmonic vendor and NSG
 * type. Prompts, enable handling and pagination come from the HarmonicSpecification singleton,
 * which HarmonicBackupDriver also uses.
 */
package net.dravevan.core.drivers.vendors.harmonic;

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

public final class HarmonicDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HarmonicDiscoveryDriver.class);

    /**
     * Case-insensitive, so the banner matches whatever capitalisation the device prints.
     */
    private static final Pattern PHASE1_PATTERN = Pattern.compile("(?i)Welcome to nsg-exo CLI");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HarmonicSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_PATTERN, 20))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // (?m) lets ^ match at each line start. Group 1 takes NSG plus 1 to 32 further characters
        // and stops at the line end, since . excludes newlines. For example, "P/N:NSGabc" and
        // "P/N: NSGabc" both yield "NSGabc".
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("version", Matchers.regexp("(?m)^P\\/N: ?(NSG.{1,32})"), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HARMONIC, DeviceType.HARMONIC_NSG);
    }
}
