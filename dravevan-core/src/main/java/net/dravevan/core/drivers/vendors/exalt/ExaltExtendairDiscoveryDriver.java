/*
 * Discovers Exalt ExtendAir devices from their menu screen. initialDataAnalysis scores 20 when the
 * initial data shows the main menu ending in the selection prompt. interactiveAnalysis then
 * presses 1 and searches the paged output for a model name. A match adds another 20 and marks the
 * device as discovered, with the Exalt vendor, the ExtendAir type and the trimmed model. The
 * server identity, enable and configure checks all return false, and neither enable nor configure
 * mode is required.
 */
package net.dravevan.core.drivers.vendors.exalt;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.core_api.shared.ErrorLog;

public class ExaltExtendairDiscoveryDriver implements CliDiscoveryDriver {

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = ExaltExtendairSpecification.getInstance();

    private static final int P1_POTENTIAL = 20;
    private static final int P2_POTENTIAL = 20;

    @Override
    public AnalysisResult initialDataAnalysis(String initialData) {
        // (?s) lets .+ span lines, and $ anchors to the end of the input or just before a final
        // line terminator; '...Select from 0 to 9, h: ' at the end scores 20, while any other text
        // after the prompt scores 0.
        return Pattern.compile("(?s)1\\. Radio information.+Select from \\d to \\d, h: $").matcher(initialData).find() ?
                AnalysisResult.builder().potential(P1_POTENTIAL).build() :
                AnalysisResult.builder().potential(0).build();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        return false;
    }

    @Override
    public boolean requiresEnableMode() {
        return false;
    }

    @Override
    public boolean postEnableCheck(String newPrompt) {
        return false;
    }

    @Override
    public boolean requiresConfigureMode() {
        return false;
    }

    @Override
    public boolean postConfigureCheck(String newPrompt) {
        return false;
    }

    @Override
    public AnalysisResult interactiveAnalysis(Expect expect, UndiscoveredDeviceInfo device, AnalysisResult previousAnalysis) {
        // Pages are recognised with the generic more pattern and the base prompt, up to the paging
        // limit that the specification gives.
        PagingHandler ph = PagingHandler.builder()
                .expect(expect)
                .promptRegex(DEVICE_SPECIFICATION.getBasePrompt().getPromptRegex())
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .pagingLimit(DEVICE_SPECIFICATION.getPagingLimit())
                .build();

        try {
            expect.send("1");
            Result r = ph.findInPagedOutput(Matchers.regexp("Model name:\\h*(.+)"));
            // When findInPagedOutput returns null, control falls through to the UNSUPPORTED_DEVICE
            // result below.
            if (r != null) {
                // Adds 20 to the score from phase 1, for example 20 + 20 = 40 when the initial
                // menu matched.
                return AnalysisResult.builder()
                        .potential(previousAnalysis.getPotential() + P2_POTENTIAL)
                        .isDiscovered(true)
                        .vendor(DeviceVendor.EXALT)
                        .type(DeviceType.EXALT_EXTENDAIR)
                        .model(r.group(1).trim())
                        .build();
            }
        } catch (IOException e) {
            return AnalysisResult.builder().unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR).build();
        }

        return AnalysisResult.builder().unexpectedError(ErrorLog.UNSUPPORTED_DEVICE).build();
    }

    @Override
    public int maxInteractivePotential() {
        return P2_POTENTIAL;
    }

}
