/*
 * Discovers a device from the text received on connect alone, with no interaction. The prompt and
 * optional regexes add potential the same way as in the two-phase driver; the required regexes are
 * then tried in order, and the first that matches supplies model, type and vendor through the
 * ResultBuilder. All interactive methods do nothing: no mode switches are requested,
 * interactiveAnalysis hands back the earlier result, and the interactive potential is zero.
 */
package net.dravevan.core.drivers.cli;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.prompt.SimplePromptRegexBuilder;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

public abstract class ConfigurableCliP1DiscoveryDriver implements CliDiscoveryDriver {

    private final Logger log;
    private final DeviceFamilySpecification deviceSpecification;
    private final Phase1Configuration phase1Configuration;
    private final ResultBuilder resultBuilder;

    /**
     * phase1Configuration() is called twice, once to validate it and once to store it; like the
     * other suppliers, it runs before subclass field initialisers.
     */
    public ConfigurableCliP1DiscoveryDriver() {
        Phase1Configuration configuration = phase1Configuration();
        // A null required list is rejected at construction because initialDataAnalysis iterates it
        // without a null check.
        if (configuration.getRequiredRegex() == null) {
            throw new IllegalStateException("P1 drivers must have a requiredRegex");
        }

        this.log = logger();
        this.deviceSpecification = deviceSpecification();
        this.phase1Configuration = phase1Configuration();
        this.resultBuilder = resultBuilder();
    }

    /**
     * Supply a logger that is associated with this class
     *
     * @return logger
     */
    protected abstract Logger logger();

    /**
     * Supply a DeviceFamilySpecification for this class
     *
     * @return DeviceFamilySpecification
     */
    protected abstract DeviceFamilySpecification deviceSpecification();

    /**
     * Supply an instance of Phase1Configuration for this class
     *
     * @return Phase1Configuration
     */
    protected abstract Phase1Configuration phase1Configuration();

    /**
     * Supply an instance of ResultBuilder that will be used to resolve essential device data
     * such as vendor, device type and model
     *
     * @return ResultBuilder instance
     */
    protected abstract ResultBuilder resultBuilder();

    @Override
    public AnalysisResult initialDataAnalysis(String initialData) {
        int foundPotential = 0;

        if (this.phase1Configuration.isCheckPrompt()) {
            log.trace("Checking prompt");
            DevicePromptRegexBuilder prb = SimplePromptRegexBuilder.builder()
                    .basePrompt(deviceSpecification.getBasePrompt())
                    .enabledPrompt(deviceSpecification.getEnabledPrompt())
                    .modePrompt(deviceSpecification.getModePrompt())
                    .configurePrompt(deviceSpecification.getConfigurePrompt())
                    .build();
            Matcher matcher = Pattern.compile(prb.getFullPromptRegex()).matcher(initialData);

            // A missing prompt rejects the device before any regex is tried.
            if (!matcher.find()) {
                return AnalysisResult.builder().potential(0).build();
            }

            foundPotential += this.phase1Configuration.getPromptPotential();
        }

        log.trace("Checking optional regex match");
        if (this.phase1Configuration.getOptionalRegex() != null) {
            for (Phase1Configuration.P1RegexCheck optionalCheck : this.phase1Configuration.getOptionalRegex()) {
                Matcher matcher = optionalCheck.getRegex().matcher(initialData);
                if (matcher.find()) {
                    foundPotential += optionalCheck.getPotentialOnMatch();
                }
            }
        }

        log.trace("Checking required regex match");
        // Required checks here are alternatives: the first match returns immediately and later
        // checks are not tried; with required A worth 10 and B worth 20, where only B matches,
        // prompt 5 plus B gives 25.
        for (Phase1Configuration.P1RegexCheck check : this.phase1Configuration.getRequiredRegex()) {
            Matcher matcher = check.getRegex().matcher(initialData);
            if (matcher.find()) {
                // The model is taken from a snapshot of this match, and the type is derived from
                // that model.
                String model = this.resultBuilder.discoveredModel(matcher.toMatchResult());
                DeviceType type = this.resultBuilder.discoveredType(model);
                DeviceVendor vendor = this.resultBuilder.discoveredVendor();

                foundPotential += check.getPotentialOnMatch();

                return AnalysisResult.builder()
                        .potential(foundPotential)
                        .isDiscovered(true)
                        .vendor(vendor)
                        .type(type)
                        .model(model)
                        .build();
            }
        }

        // Without any required match the result is zero, even if the prompt and optional regexes
        // matched.
        return AnalysisResult.builder().potential(0).build();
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
        // The phase-one result stands unchanged, since this driver never talks to the device.
        return previousAnalysis;
    }

    @Override
    public int maxInteractivePotential() {
        return 0;
    }

}
