/*
 * Abstract base discovery driver for Fiberstore switches that supplies a phase 1 configuration and
 * leaves the other driver hooks to subclasses.
 */
package net.dravevan.core.drivers.vendors.fiberstore;

import java.util.regex.Pattern;

import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class FiberstoreSwitchDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(FiberstoreSwitchDiscoveryDriver.class);

    /**
     * Case-insensitive, and the escaped dot matches a literal period, so "fs.com" matches but
     * "fsXcom" does not.
     */
    static final Pattern PHASE2_REGEX = Pattern.compile("(?i)Fiberstore|FS\\.COM");
    private static final Pattern PHASE1_REGEX = Pattern.compile("FS .+? switch");

    @Override
    protected Phase1Configuration phase1Configuration() {
        // Phase 1 checks the prompt with potential 10 and searches for text such as "FS S3900
        // switch", with weight 20.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 20))
                .build();
    }
}
