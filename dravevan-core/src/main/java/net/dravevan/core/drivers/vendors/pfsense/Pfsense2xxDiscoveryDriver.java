/*
 * Detects pfSense 2.x from its console menu banner, found either in the data seen at login or by
 * running the menu script in phase two. Both paths use the same banner pattern, and getModel turns
 * each match into a version and architecture string, so results look alike whichever path finds
 * the device. Phase one scores only the prompt. When the banner is absent from the initial data,
 * analysis falls back to the parent class.
 */
package net.dravevan.core.drivers.vendors.pfsense;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.discovery.AnalysisResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class Pfsense2xxDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(Pfsense2xxDiscoveryDriver.class);
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = Pfsense2xxSpecification.getInstance();
    /**
     * DOTALL lets .+ cross lines; group 1 is the version, e.g. '2.4.4', and group 2 is the text
     * inside the parentheses before ' on ', e.g. '(amd64)' gives 'amd64'.
     */
    private static final Pattern PFSENSE_MENU_REGEX = Pattern.compile("(?s)Welcome to pfSense (\\d\\.\\d\\.?\\d*).+ \\((.+)\\) on .+ 8\\)\\h+Shell.+");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DEVICE_SPECIFICATION;
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(20)
                .build();
    }

    @Override
    public AnalysisResult initialDataAnalysis(String initialData) {
        Matcher matcher = PFSENSE_MENU_REGEX.matcher(initialData);
        // find allows any text before 'Welcome'; a hit settles discovery here with a score of 30.
        if (matcher.find()) {
            return AnalysisResult.builder()
                    .potential(30)
                    .vendor(DeviceVendor.PFSENSE)
                    .type(DeviceType.PFSENSE_2)
                    .model(getModel(matcher))
                    .isDiscovered(true)
                    .build();
        }

        return super.initialDataAnalysis(initialData);
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .p2check(Phase2Configuration.P2Check.match("/etc/rc.initial < /dev/null",
                        Matchers.regexp(PFSENSE_MENU_REGEX), 30))
                .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // Makes phase-two results build their model with getModel too.
        return new SimpleResultBuilder(DeviceVendor.PFSENSE, DeviceType.PFSENSE_2) {
            @Override
            public String discoveredModel(MatchResult result) {
                return Pfsense2xxDiscoveryDriver.this.getModel(result);
            }
        };
    }

    private String getModel(MatchResult r) {
        // e.g. groups '2.4.4' and ' amd64 ' become '2.4.4 - amd64'; trim drops stray spaces around
        // each group.
        String version = r.group(1).trim();
        String arch = r.group(2).trim();
        return version + " - " + arch;
    }
}
