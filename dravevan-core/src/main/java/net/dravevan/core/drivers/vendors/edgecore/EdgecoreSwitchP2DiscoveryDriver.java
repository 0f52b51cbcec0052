package net.dravevan.core.drivers.vendors.edgecore;

import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;

/**
 * Discovery base that identifies Edgecore switches interactively, from "show system". Subclasses
 * supply the logger, the specification, phase 1 and the result builder.
 */
public abstract class EdgecoreSwitchP2DiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    /**
     * The system object ID must lie under the Edgecore (Accton) enterprise number 259.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("1\\.3\\.6\\.1\\.4\\.1\\.259\\.");

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Group 1 is the rest of the "System Description" line, for example "ECS4120-28F".
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(
                        Phase2Configuration.P2Check.matchAndFind(
                                "show system",
                                Matchers.regexp("System Description\\h*:\\h*(.+)"),
                                30,
                                PHASE2_REGEX
                        )
                ).build();
    }
}
