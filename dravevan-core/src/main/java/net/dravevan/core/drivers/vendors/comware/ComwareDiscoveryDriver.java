/*
 * Base for discovery drivers that fixes the two-phase check layout and leaves the distinguishing
 * details to subclasses. Phase 1 checks the prompt and optionally finds the subclass's regex;
 * phase 2 sends one subclass-supplied command and applies the subclass's matcher to its output.
 */
package net.dravevan.core.drivers.vendors.comware;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matcher;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComwareDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ComwareDiscoveryDriver.class);

    protected abstract Pattern phase1Regex();

    protected abstract String phase2Command();

    protected abstract Matcher phase2Matcher();

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(phase1Regex(), 30))
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Only one phase 2 check is registered, so the subclass's single command and matcher
        // decide this phase.
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match(phase2Command(), phase2Matcher(), 20))
                .build();
    }
}
