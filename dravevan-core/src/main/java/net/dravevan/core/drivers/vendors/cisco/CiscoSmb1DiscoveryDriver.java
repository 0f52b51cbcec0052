/*
 * Identifies variant 1 SMB switches in two phases. Phase 1 checks the prompt, and phase 2 runs
 * "show system" or "show inventory" and captures a model string that starts with S plus one to
 * three of E, F, G or X. It shares the variant 1 specification with the backup driver. A
 * successful result is reported through SimpleResultBuilder as CISCO / CISCO_SMB_VAR1.
 */
package net.dravevan.core.drivers.vendors.cisco;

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

public class CiscoSmb1DiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(CiscoSmb1DiscoveryDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return CiscoSmb1Specification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // Turns on the prompt check and sets promptPotential to 10, the same value the variant 2
        // driver uses.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Three checks are listed, two of them on "show system", and each passes 20 as its third
        // argument. In the first, "System Description:   SX1-24 rest" captures "SX1-24", because
        // the lazy .+? stops at the first following space. The second reads the PID field, where
        // ",?" keeps a trailing comma out of the capture. The third parses a "Unit Type" table. It
        // accepts any case for the header, then a dashed underline row, then a row of a unit digit
        // and the model, with \r\n, \n or \r line endings.
        return Phase2Configuration.builder()
                .p2check(
                        Phase2Configuration.P2Check.match(
                                "show system",
                                Matchers.regexp("System Description: +(S[EFGX]{1,3}.+?) .+"),
                                20
                        )
                )
                .p2check(
                        Phase2Configuration.P2Check.match(
                                "show inventory",
                                Matchers.regexp("PID: (S[EFGX]{1,3}.+?),? +.+"),
                                20
                        )
                )
                .p2check(
                        Phase2Configuration.P2Check.match(
                                "show system",
                                Matchers.regexp("(?i) *Unit +Type *(?-i)(?:\\r\\n|\\n|\\r)-+ +-+ *(?:\\r\\n|\\n|\\r) +\\d +(S[EFGX]{1,3}.+?) *(?:\\r\\n|\\n|\\r)"),
                                20
                        )
                )
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Every match from this driver is labelled with the vendor CISCO and the type
        // CISCO_SMB_VAR1.
        return new SimpleResultBuilder(
                DeviceVendor.CISCO,
                DeviceType.CISCO_SMB_VAR1
        );
    }
}
