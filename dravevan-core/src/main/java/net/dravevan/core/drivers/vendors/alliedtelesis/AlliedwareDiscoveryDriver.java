/*
 * Identifies this device family in two phases for ConfigurableCliDiscoveryDriver. Phase 1 checks
 * the prompt and looks for the literal text "AlliedWare". Phase 2 runs "show system" and matches a
 * row of the board table. A SimpleResultBuilder tagged with the Allied Telesis vendor and
 * Alliedware device type produces the result, and both phases share AlliedwareSpecification for
 * prompts and paging.
 */
package net.dravevan.core.drivers.vendors.alliedtelesis;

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

public class AlliedwareDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(AlliedwareDiscoveryDriver.class);

    /**
     * Case-sensitive literal with no anchors, so "Alliedware" or "ALLIEDWARE" would not match.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("AlliedWare");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AlliedwareSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // The pattern needs a "Board Name" header line, then a line of dashes that may end in one
        // space, then a data row; group 1 takes the token after a word, a number and an optional
        // word. For the row "Base 283 ABC MODEL1 rev  SN1 ", group 1 is MODEL1; the last two
        // tokens must be separated by at least two spaces, because the pattern's " + " requires
        // one or more spaces plus one more.
        return Phase2Configuration.builder()
                .p2check(
                        Phase2Configuration.P2Check.match(
                                "show system",
                                Matchers.regexp("(?:Board Name\\h+.{0,50}(?:\\r\\n|\\n|\\r)[-]+ ?(?:\\r\\n|\\n|\\r))" + "\\S+ +\\d+ +(?:\\S+ +)?(\\S+) +\\S+ + \\S+ +"),
                                20))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.ALLIED_TELESIS, DeviceType.ALLIEDTELESIS_ALLIEDWARE);
    }
}
