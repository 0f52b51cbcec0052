/*
 * Discovery driver that recognises Lenovo NOS switches in two phases, both keyed on MODEL_REGEX.
 * Phase 1 scores the prompt and any matching text, and phase 2 runs "show sys-info" and matches
 * the same pattern. The anonymous result builder turns the match into vendor, model and device
 * type. discoveredModel stores the match in a field that discoveredType reads later, so
 * discoveredModel must be called first.
 */
package net.dravevan.core.drivers.vendors.lenovo;

import java.util.regex.MatchResult;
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

public class LenovoNosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(LenovoNosDiscoveryDriver.class);

    /**
     * Matches model lines such as
     * "   Lenovo Flex System Fabric EN4093R 10Gb Scalable Switch(15) compiled on ..."
     * "Lenovo RackSwitch G7028"
     * "Lenovo FlexSystem Fabric CN4093"
     * "Lenovo Flex System Fabric CN4093"
     */
    private static final Pattern MODEL_REGEX = Pattern.compile("Lenovo (?:Rack ?[Ss]witch|Flex ?System ?Fabric|Think[Ss]ystem) (.+?)(?m)(?:\\.|$)(?-m)");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return LenovoNosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // The prompt check counts 10 and a MODEL_REGEX hit found in the text counts 30 toward the
        // phase-1 score.
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(MODEL_REGEX, 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // MODEL_REGEX captures lazily from after the family words up to the first period, or to
        // the line end because multiline mode is on only for that part. For example, "Lenovo
        // RackSwitch G7028" captures "G7028". This check sends "show sys-info" and matches the
        // pattern with weight 30.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("show sys-info", Matchers.regexp(MODEL_REGEX), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.LENOVO, null) {

            // Set by discoveredModel and null until that call. It holds the whole match, including
            // "Lenovo" and the family words, not just the captured model.
            MatchResult r;

            @Override
            public DeviceType discoveredType(String model) {

                // Tests the whole match in lower case, and the flex/fabric test runs first.
                // "Lenovo RackSwitch G7028" fails that test and then passes the "rack" plus
                // "switch" test. A ThinkSystem match containing neither pair, such as "Lenovo
                // ThinkSystem NE1032", reaches the exception.
                if (r.group().toLowerCase().contains("flex") &&
                        r.group().toLowerCase().contains("fabric")) {
                    return DeviceType.LENOVO_FLEX_SYSTEM_FABRIC;
                } else if (r.group().toLowerCase().contains("rack") &&
                        r.group().toLowerCase().contains("switch")) {
                    return DeviceType.LENOVO_RACKSWITCH;
                } else {
                    throw new RuntimeException("Unhandled result in device type identification");
                }
            }

            @Override
            public String discoveredModel(MatchResult result) {

                // The match is kept so that discoveredType can read the full matched text, while
                // the model string itself still comes from the parent implementation.
                this.r = result;

                return super.discoveredModel(result);
            }
        };
    }
}
