/*
 * Recognizes AdTran Total Access devices by reading the running configuration instead of using a
 * fixed phase-two check. Phase one scores the prompt. Phase two is marked as requiring enable, and
 * its check is ignored, so the work happens in discoveryHook. That hook sends show running-config,
 * leaves the pager if it appears, searches the captured text for a system description or platform
 * line, and builds the AnalysisResult directly.
 */
package net.dravevan.core.drivers.vendors.adtran;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.interaction.CachedPagingHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class AdtranTaDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(AdtranTaDiscoveryDriver.class);
    /**
     * Example: "System Description : ADTRAN TA5000 Chassis" captures "TA5000". The match is
     * case-insensitive, and the group runs to the first space, comma or line end.
     */
    private static final Pattern PHASE2_REGEX_1 = Pattern.compile("(?im)System Description\\h+:\\h+ADTRAN (TA.+?)(?:[ ,].+|$)");
    /**
     * Example: "Platform: Total Access 908e, part number" captures "908e". The ADTRAN, Total
     * Access and TA prefixes are optional, and the group ends only at a comma or line end, so
     * spaces stay in the model.
     */
    private static final Pattern PHASE2_REGEX_2 = Pattern.compile("(?im)Platform: (?:ADTRAN )?(?:Total Access |TA ?)?(.+?)(?:,.+|$)");
    private static final int P1_POTENTIAL = 10;
    private static final int P2_POTENTIAL = 30;

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return AdtranAosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(P1_POTENTIAL)
                .build();
    }

    @Override
    public int maxInteractivePotential() {
        return P2_POTENTIAL;
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.ignored())
        .build();
    }

    @Override
    protected AnalysisResult discoveryHook(Expect expect, UndiscoveredDeviceInfo device, DevicePromptRegexBuilder prb, CachedPagingHandler cph) throws IOException {
        String prompt = prb.getFullPromptRegex();
        expect.sendLine("show running-config");

        // Waits for the pager marker or the prompt, whichever comes first. The results follow the
        // matcher order, so index 0 is the pager.
        MultiResult r = expect.expect(Matchers.anyOf(Matchers.regexp(CliConstants.GENERIC_MORE_REGEX), Matchers.regexp(prompt)));

        // output was paginated, quit the pager and wait for the prompt
        if (r.getResults().get(0).isSuccessful()) {
            expect.send("q");
            expect.expect(Matchers.regexp(prompt));
        }

        // getBefore holds the text ahead of the first match, so on paginated output only the first
        // screen is searched.
        java.util.regex.Matcher m1 = PHASE2_REGEX_1.matcher(r.getBefore());
        java.util.regex.Matcher m2 = PHASE2_REGEX_2.matcher(r.getBefore());

        boolean m1Found = m1.find();
        boolean m2Found = m2.find();

        if(!m1Found && !m2Found) return null;

        String model = null;
        // When both patterns match, the model from PHASE2_REGEX_2 replaces the one from
        // PHASE2_REGEX_1.
        if(m1Found) model = m1.group(1);
        if(m2Found) model = m2.group(1);

        return AnalysisResult.builder()
                .potential(P1_POTENTIAL + P2_POTENTIAL)
                .isDiscovered(true)
                .vendor(DeviceVendor.ADTRAN)
                .type(DeviceType.ADTRAN_TA)
                .model(model)
        .build();
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return null;
    }
}
