package net.dravevan.core.drivers.vendors.hp;

import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareDiscoveryDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class HpComwareDiscoveryDriver extends ComwareDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HpComwareDiscoveryDriver.class);
    /**
     * Matches the word "HP" or "HPE", or the copyright holder "Hewlett-Packard" / "Hewlett Packard".
     */
    static final Pattern PHASE1_REGEX = Pattern.compile("\\bHPE?\\b|Hewlett[ -]Packard");

    @Override
    protected Pattern phase1Regex() {
        return PHASE1_REGEX;
    }

    @Override
    protected String phase2Command() {
        return "display version";
    }

    @Override
    protected Matcher phase2Matcher() {
        // Group 1 is the model between "HP " or "HPE " and " uptime", without a trailing "Switch"
        // and its slot description. "HP A5120-48G EI Switch with 2 Interface Slots uptime is"
        // gives "A5120-48G EI", and "HP MSR930 uptime is" gives "MSR930".
        return Matchers.regexp("HPE? (.+?)(?: [Ss]witch(?: with .+?)?)?,? uptime");
    }

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HpComwareSpecification.getInstance();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.HP, null) {

            private String p2String;

            @Override
            public DeviceType discoveredType(String model) {
                // p2String is set only in discoveredModel, which runs first.
                if (p2String.toLowerCase().contains("switch")) {
                    return DeviceType.HP_COMWARE_SWITCH;
                }

                return DeviceType.HP_COMWARE_OTHER;
            }

            @Override
            public String discoveredModel(MatchResult result) {
                // Keeps the whole match rather than just the model group, because discoveredType
                // looks for "switch" anywhere in that text.
                this.p2String = result.group();
                return super.discoveredModel(result);
            }
        };
    }
}
