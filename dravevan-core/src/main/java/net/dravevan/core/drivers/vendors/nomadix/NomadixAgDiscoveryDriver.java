/*
 * Recognises a Nomadix AG in first-phase CLI discovery by checking the prompt and looking for the
 * gateway banner, then reports vendor NOMADIX and type NOMADIX_AG. The banner pattern is
 * package-visible because NomadixAgBackupDriver reuses it to cut backups.
 */
package net.dravevan.core.drivers.vendors.nomadix;

import java.util.regex.Pattern;

import net.dravevan.core.drivers.cli.ConfigurableCliP1DiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

/**
 * Nomadix AG series access gateway discovery driver
 *
 */
public final class NomadixAgDiscoveryDriver extends ConfigurableCliP1DiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(NomadixAgDiscoveryDriver.class);

    /**
     * Multiline mode makes ^ and $ match per line: dashes, "AG" plus four digits, " v" and a
     * digit, anything, then dashes. Group 1 captures, for example, "AG 2400".
     */
    static final Pattern PHASE1_REGEX = Pattern.compile("(?m)^-+(AG \\d{4}) v\\d.*-+$");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return NomadixAgSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The banner is registered as a required regex check, unlike the optional "OcNOS" check in
        // OcnosDiscoveryDriver.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)

                .requiredRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.NOMADIX, DeviceType.NOMADIX_AG);
    }

}
