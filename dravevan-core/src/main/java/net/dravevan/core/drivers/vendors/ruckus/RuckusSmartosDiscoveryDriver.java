package net.dravevan.core.drivers.vendors.ruckus;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared discovery for the SmartOS-based Ruckus families. Subclasses choose the specification, the
 * login banner that phase 1 requires and the result builder.
 */
abstract class RuckusSmartosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {
    private static final Logger log = LoggerFactory.getLogger(RuckusSmartosDiscoveryDriver.class);

    /**
     * Login banner that must be present for phase 1 to pass; it tells the SmartOS families apart.
     */
    protected abstract Pattern getPhase1CheckRegex();

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .requiredRegex(Phase1Configuration.P1RegexCheck.find(getPhase1CheckRegex(), 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // "show sysinfo" is run in enable mode. Group 1 is the value of the "Model=" line, for
        // example "ZD1205".
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.match("show sysinfo", Matchers.regexp("Model\\h*=\\h*(.+)"), 30))
                .build();
    }
}
