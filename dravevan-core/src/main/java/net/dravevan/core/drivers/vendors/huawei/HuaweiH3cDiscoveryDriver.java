/*
 * Adapts the inherited Comware discovery flow to Huawei devices. It supplies the banner pattern,
 * the phase-2 command and matcher, the shared Huawei specification, and a result builder set to
 * the COMWARE operating system.
 */
package net.dravevan.core.drivers.vendors.huawei;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareDiscoveryDriver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final public class HuaweiH3cDiscoveryDriver extends ComwareDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(HuaweiH3cDiscoveryDriver.class);

    /**
     * Case-sensitive alternation: "Huawei" and "HUAWEI" match, while "huawei" does not.
     */
    private static final Pattern PHASE1_REGEX = Pattern.compile("Huawei|HUAWEI");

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
        // The lazy group stops before an optional comma and " uptime". For example, "HUAWEI S5720
        // Routing Switch, uptime is 1 week" captures "S5720 Routing Switch" without the comma.
        return Matchers.regexp("(?i)Huawei (.+?),? uptime");
    }

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return HuaweiH3cVrpSpecification.getInstance();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new H3cVrpResultBuilder(H3cVrpResultBuilder.OS.COMWARE);
    }
}
