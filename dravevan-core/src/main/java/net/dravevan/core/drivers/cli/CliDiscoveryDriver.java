/*
 * Declares what a discovery driver supplies: analysis of initial output, a server identity check,
 * and an interactive analysis over Expect that takes an earlier result. It also reports whether
 * enable or configure modes are required and checks each mode's output.
 */
package net.dravevan.core.drivers.cli;

import net.sf.expectit.Expect;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;

public interface CliDiscoveryDriver {

    AnalysisResult initialDataAnalysis(String initialData);

    boolean serverIdentityCheck(String serverIdentity);

    AnalysisResult interactiveAnalysis(Expect expect, UndiscoveredDeviceInfo device, AnalysisResult analysisResult);

    int maxInteractivePotential();

    boolean requiresEnableMode();

    boolean postEnableCheck(String output);

    boolean requiresConfigureMode();

    boolean postConfigureCheck(String output);

}
