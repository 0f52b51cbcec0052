/*
 * Sets up the first discovery phase for ProCurve devices without a plain prompt check. It looks
 * instead for any of four screens a session may open on: the CLI prompt, a press-any-key notice,
 * the main menu or the stack selection menu. The class is abstract, so it must be extended before
 * use.
 */
package net.dravevan.core.drivers.vendors.procurve;

import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.menu.registry.ProcurveMainMenu;
import net.dravevan.core.cli.menu.registry.ProcurveStackSelectionMenu;
import net.dravevan.core.cli.prompt.SimplePromptRegexBuilder;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProcurveDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ProcurveDiscoveryDriver.class);

    /**
     * Only the source text of the shared constant is reused, recompiled in multiline mode so ^ and
     * $ match at every line break in the received output.
     */
    private static final Pattern ANY_KEY_CONTINUE_PATTERN = Pattern.compile("(?m)" + CliConstants.ANY_KEY_CONTINUE_REGEX.pattern());
    /**
     * Built once from the specification's base, enabled and configure prompts, so the phase-one
     * check looks for the same prompt as the ProCurve menu handler.
     */
    private static final Pattern PROMPT = Pattern.compile(SimplePromptRegexBuilder.builder()
            .basePrompt(ProcurveSpecification.getInstance().getBasePrompt())
            .enabledPrompt(ProcurveSpecification.getInstance().getEnabledPrompt())
            .configurePrompt(ProcurveSpecification.getInstance().getConfigurePrompt())
            .build().getFullPromptRegex());

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ProcurveSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(false)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PROMPT, 10))
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(ANY_KEY_CONTINUE_PATTERN, 20))
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(new ProcurveMainMenu().getMenuPattern(), 20))
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(new ProcurveStackSelectionMenu().getMenuPattern(), 20))
                .build();
    }
}
