/*
 * Discovery driver for MLNX-OS switches that relies on its own discoveryHook rather than a phase-2
 * pattern check. Phase 1 scores the prompt and a Mellanox banner, and phase 2 only asks for enable
 * mode. The hook then probes the device with show commands through the cached paging handler and
 * builds the AnalysisResult itself, which is why resultBuilder returns null.
 */
package net.dravevan.core.drivers.vendors.mellanox;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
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

public class MlnxosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(MlnxosDiscoveryDriver.class);

    /**
     * #show version
     * Product name:       MLNX-OS
     * ...
     * <p>
     * #show lldp
     *    Mellanox MLNX-OS Switch, ver ...
     * <p>
     * #show system type
     * SwitchX MSB7800
     */

    private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)Mellanox MLNX-OS|Mellanox Switch");

    /**
     * Phase-1 weight for a case-insensitive hit on "Mellanox MLNX-OS" or "Mellanox Switch".
     * P2_POTENTIAL is what maxInteractivePotential reports.
     */
    private static final int P1_POTENTIAL = 30;
    private static final int P2_POTENTIAL = 20;

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return MlnxosSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        return Phase1Configuration.builder()
                .checkPrompt(true)
                .promptPotential(10)
                .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, P1_POTENTIAL))
                .build();
    }

    @Override
    public int maxInteractivePotential() {
        return P2_POTENTIAL;
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // Phase 2 runs no pattern check of its own and only requires enable mode, which leaves
        // identification to discoveryHook.
        return Phase2Configuration.builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.ignored())
                .build();
    }

    @Override
    protected AnalysisResult discoveryHook(Expect expect, UndiscoveredDeviceInfo device, DevicePromptRegexBuilder prb, CachedPagingHandler cph) throws IOException {

        // Each command is sent only if its output is not already cached, and the handler's output
        // is read right after each send, before the next command goes out.
        cph.sendCommandIfUncached("show version");

        String output1 = cph.getOutput().getData();

        cph.sendCommandIfUncached("show lldp local");

        String output2 = cph.getOutput().getData();

        String model;

        // The test is case-sensitive, and "MLNX-OS" in either output is enough to go on.
        if (output1.contains("MLNX-OS") || output2.contains("MLNX-OS")) {

            cph.sendCommandIfUncached("show system type");

            model = cph.getOutput().getData().trim();

            // The output is trimmed first, then "Mellanox" plus one following character is removed
            // in any letter case. For example, "Mellanox MSN2700" becomes "MSN2700". Any space
            // left over after the removal is not trimmed again.
            model = model.replaceAll("(?i)Mellanox.", "");

            // A string longer than 20 characters is not accepted as a model, and the method falls
            // through to return null.
            if (model.length() <= 20) {

                return AnalysisResult.builder()
                        .potential(50)
                        .isDiscovered(true)
                        .vendor(DeviceVendor.MELLANOX)
                        .type(DeviceType.MELLANOX_MLNXOS)
                        .model(model)
                        .build();
            }
        }

        // Returned when neither output contained "MLNX-OS" or the model string was over 20
        // characters.
        return null;
    }

    @Override
    protected ResultBuilder resultBuilder() {
        // No builder is supplied, because discoveryHook builds the result directly.
        return null;
    }
}
