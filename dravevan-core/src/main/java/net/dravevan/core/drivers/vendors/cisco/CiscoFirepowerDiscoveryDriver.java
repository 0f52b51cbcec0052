package net.dravevan.core.drivers.vendors.cisco;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;

/**
 * Discovery base for devices running Firepower Threat Defense on the Fire Linux OS CLI.
 * Subclasses supply the logger, the specification, phase 1, the result builder and the pattern
 * that must be found in the phase 2 output.
 */
abstract class CiscoFirepowerDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    /**
     * The login banner line, e.g. "Cisco Fire Linux OS v6.2.3 (build 13)". Subclasses add it as a
     * phase 1 hint.
     */
    static final Pattern PHASE1_REGEX = Pattern.compile("(?i)Cisco Fire Linux OS");

    /**
     * Group 1 is the model between "Model :" and "Threat Defense" or the first " (", without a
     * leading "Cisco". For example, "Model : Cisco Firepower 2110 Threat Defense (77) Version
     * 6.2.3" gives "Firepower 2110".
     */
    private static final String PHASE2_MATCHER = "Model\\h*:\\h*(?:Cisco )?(.+?)(?: Threat Defense| \\()";

    /**
     * Pattern that must be found in the "show version" output for phase 2 to pass.
     */
    abstract Pattern getP2CheckRegex();

    @Override
    protected Phase2Configuration phase2Configuration() {
        // "show version" is run at the Fire Linux OS prompt, so no enable switch is needed.
        return Phase2Configuration
                .builder()
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version",
                        Matchers.regexp(PHASE2_MATCHER),
                        30,
                        getP2CheckRegex()))

                .build();
    }
}
