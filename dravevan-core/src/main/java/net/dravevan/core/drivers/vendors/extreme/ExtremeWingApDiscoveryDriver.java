/*
 * Recognises Extreme WiNG access points. Phase 1 relies on the prompt alone. Phase 2, in enable
 * mode, runs "show version" and needs both an "AP<digits> version" line and the text "Symbol
 * Tech". discoveryHook then runs two more commands through the cached paging handler and rejects
 * the device unless both outputs contain their marker text. A device that passes is reported as
 * vendor EXTREME, type EXTREME_WING_AP.
 */
package net.dravevan.core.drivers.vendors.extreme;

import java.io.IOException;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.interaction.CachedPagingHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public class ExtremeWingApDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

    private static final Logger log = LoggerFactory.getLogger(ExtremeWingApDiscoveryDriver.class);

    /**
     * A plain, case-sensitive substring that phase 2 must also find in the "show version" output.
     */
    private static final Pattern PHASE2_REGEX = Pattern.compile("Symbol Tech");

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ExtremeWingApSpecification.getInstance();
    }

    @Override
    protected Phase1Configuration phase1Configuration() {
        // No optional regex is set, so phase 1 rests only on the prompt check, which carries 10.
        return Phase1Configuration
                .builder()
                .checkPrompt(true)
                .promptPotential(10)
                .build();
    }

    @Override
    protected Phase2Configuration phase2Configuration() {
        // With (?m), ^ anchors to any line. "AP7532 version 5.9" captures "AP7532", while "AP
        // version" fails because \d+ needs a digit. PHASE2_REGEX must also be found, and the check
        // carries 20.
        return Phase2Configuration
                .builder()
                .requiresEnable(true)
                .p2check(Phase2Configuration.P2Check.matchAndFind("show version", Matchers.regexp("(?m)^(AP\\d+) version .+"), 20, PHASE2_REGEX))
                .build();
    }

    /**
     * Both commands are always sent, even when the first marker is missing, because a miss only
     * clears isWing. A null from findInPagedOutput counts as the marker being absent.
     */
    @Override
    protected AnalysisResult discoveryHook(Expect expect, UndiscoveredDeviceInfo device, DevicePromptRegexBuilder prb, CachedPagingHandler cph) throws IOException {

        boolean isWing = true;

        cph.sendCommandIfUncached("show wireless radio");
        if(cph.findInPagedOutput(Matchers.contains("Total number of radios")) == null){
            isWing = false;
        }

        cph.sendCommandIfUncached("show global device-list");
        if(cph.findInPagedOutput(Matchers.contains("Total number of clients")) == null) {
            isWing = false;
        }

        // When both markers are found, this returns null instead of a result. A miss gives a
        // result that is not discovered, with potential 0.
        if(isWing){
            return null;
        } else {
            return AnalysisResult.builder().isDiscovered(false).potential(0).build();
        }
    }

    @Override
    protected ResultBuilder resultBuilder() {
        return new SimpleResultBuilder(DeviceVendor.EXTREME, DeviceType.EXTREME_WING_AP);
    }
}
