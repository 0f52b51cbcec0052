/*
 * Scores how likely a connected device belongs to the family described by subclass-supplied
 * configuration, in two phases. initialDataAnalysis checks the text received on connect against
 * the device's prompt and against optional and required regexes, summing their potentials.
 * interactiveAnalysis then drives the session through Expect: it learns the prompt, optionally
 * switches to enable and configure mode, and runs each P2 check command through a caching pager to
 * resolve model, type and vendor. The initial text is kept per thread between the two calls, so
 * both must run on the same thread, with initialDataAnalysis first.
 */
package net.dravevan.core.drivers.cli;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.ExpectIOException;
import net.sf.expectit.Result;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.interaction.CachedPagingHandler;
import net.dravevan.core.cli.mode.CliModeChangeHandler;
import net.dravevan.core.cli.mode.LearningModeChangeHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.prompt.LearningPromptRegexBuilder;
import net.dravevan.core.cli.prompt.SimplePromptRegexBuilder;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.ModeSwitchDeviceInfo;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;
import net.dravevan.core.util.discovery.AnalysisResult;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.core_api.shared.ErrorLog;

public abstract class ConfigurableCliDiscoveryDriver implements CliDiscoveryDriver {

    private final Logger log;
    private final DeviceFamilySpecification deviceSpecification;
    private final Phase1Configuration phase1Configuration;
    /**
     * Highest potentialOnMatch over all P2 checks, computed once at construction; checks worth 10
     * and 30 give 30, and an empty check list gives null.
     */
    private final Integer driverMaxP2Potential;
    private final Phase2Configuration phase2Configuration;
    private final ResultBuilder resultBuilder;

    /**
     * Per-thread copy of the last text passed to initialDataAnalysis, read back by
     * interactiveAnalysis for the hooks and login menu handling; it is overwritten on each call
     * and never cleared here.
     */
    private ThreadLocal<String> initialData = new ThreadLocal<>();

    /**
     * The abstract supplier methods run inside this constructor, before any subclass field
     * initialisers, so implementations must not depend on subclass instance state.
     */
    protected ConfigurableCliDiscoveryDriver() {
        this.log = logger();
        this.deviceSpecification = deviceSpecification();
        this.phase1Configuration = phase1Configuration();
        this.phase2Configuration = phase2Configuration();
        this.resultBuilder = resultBuilder();

        OptionalInt max = phase2Configuration.getP2checks().stream()
                .mapToInt(Phase2Configuration.P2Check::getPotentialOnMatch).max();

        this.driverMaxP2Potential = (max.isPresent()) ? max.getAsInt() : null;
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
     * Supply an instance of Phase2Configuration with the P2 checks for this class,
     * along with the enable/configure mode change requirements
     *
     * @return Phase2Configuration
     */
    protected abstract Phase2Configuration phase2Configuration();

    /**
     * Supply an instance of ResultBuilder that will be used to resolve essential device data
     * such as vendor, device type and model
     *
     * @return ResultBuilder instance
     */
    protected abstract ResultBuilder resultBuilder();

    @Override
    public AnalysisResult initialDataAnalysis(String initialData) {
        // Potential accumulates prompt, then every matching optional regex, then every required
        // regex; for example prompt 5, one optional hit 10 and a required hit 20 give 35.
        int foundPotential = 0;
        // Stored before any early return, so the interactive phase sees this text even when the
        // potential ends up zero.
        this.initialData.set(initialData);

        if (this.phase1Configuration.isCheckPrompt()) {
            log.trace("Checking prompt");
            DevicePromptRegexBuilder prb = SimplePromptRegexBuilder.builder()
                    .basePrompt(deviceSpecification.getBasePrompt())
                    .enabledPrompt(deviceSpecification.getEnabledPrompt())
                    .modePrompt(deviceSpecification.getModePrompt())
                    .configurePrompt(deviceSpecification.getConfigurePrompt())
                    .build();
            // find() accepts the prompt anywhere in the text, not only as the whole input.
            Matcher matcher = Pattern.compile(prb.getFullPromptRegex()).matcher(initialData);

            if (!matcher.find()) {
                // A missing prompt rejects the device outright; no regex checks are tried.
                return AnalysisResult.builder().potential(0).build();
            }

            foundPotential += this.phase1Configuration.getPromptPotential();
        }

        log.trace("Checking optional regex match");
        if (this.phase1Configuration.getOptionalRegex() != null) {
            // Optional checks only add potential; a miss costs nothing.
            for (Phase1Configuration.P1RegexCheck optionalCheck : this.phase1Configuration.getOptionalRegex()) {
                Matcher matcher = optionalCheck.getRegex().matcher(initialData);
                if (matcher.find()) {
                    foundPotential += optionalCheck.getPotentialOnMatch();
                }
            }
        }

        log.trace("Checking required regex match");
        if (this.phase1Configuration.getRequiredRegex() != null) {
            for (Phase1Configuration.P1RegexCheck requiredCheck : this.phase1Configuration.getRequiredRegex()) {
                Matcher matcher = requiredCheck.getRegex().matcher(initialData);
                if (matcher.find()) {
                    foundPotential += requiredCheck.getPotentialOnMatch();
                } else {
                    // A single required miss returns zero, discarding the prompt and optional
                    // potential already summed.
                    return AnalysisResult.builder().potential(0).build();
                }
            }
        }

        return AnalysisResult.builder().potential(foundPotential).build();
    }

    @Override
    public boolean serverIdentityCheck(String identity) {
        return false;
    }

    @Override
    public boolean requiresEnableMode() {
        return this.phase2Configuration.isRequiresEnable();
    }

    @Override
    public boolean postEnableCheck(String newPrompt) {
        // Fails when the family has no enable mode or no enabled prompt; otherwise the enabled
        // prompt regex is searched anywhere in the new prompt.
        if (!this.deviceSpecification.isSupportsEnableMode()) {
            return false;
        }

        if (this.deviceSpecification.getEnabledPrompt() == null) {
            return false;
        }

        return Pattern.compile(this.deviceSpecification.getEnabledPrompt().getPromptRegex())
                .matcher(newPrompt).find();
    }

    @Override
    public boolean requiresConfigureMode() {
        return this.phase2Configuration.isRequiresConfigure();
    }

    @Override
    public boolean postConfigureCheck(String newPrompt) {
        // Same rule as postEnableCheck, applied to configure mode and the configure prompt.
        if (!this.deviceSpecification.isSupportsConfigureMode()) {
            return false;
        }

        if (this.deviceSpecification.getConfigurePrompt() == null) {
            return false;
        }

        return Pattern.compile(this.deviceSpecification.getConfigurePrompt().getPromptRegex())
                .matcher(newPrompt).find();
    }

    @Override
    public AnalysisResult interactiveAnalysis(Expect expect, UndiscoveredDeviceInfo device, AnalysisResult previousAnalysis) {
        ErrorLog discoveryError = null;
        // Unlike phase one, this builder is given the Expect session so it can learn the actual
        // prompt from the device.
        DevicePromptRegexBuilder prb = LearningPromptRegexBuilder.builder()
                .basePrompt(deviceSpecification.getBasePrompt())
                .enabledPrompt(deviceSpecification.getEnabledPrompt())
                .modePrompt(deviceSpecification.getModePrompt())
                .configurePrompt(deviceSpecification.getConfigurePrompt())
                .expect(expect)
                .build();

        try {
            // Steps run in this order: pre-discovery hook, login menu, fresh prompt, prompt
            // learning, mode switches, pager setup, discovery hook, then the P2 checks.
            preDiscoveryHook(expect, device, initialData.get());

            deviceSpecification.resolveLoginMenu(expect, initialData.get());

            // send a newline so a fresh prompt can be learned
            expect.sendLine();

            // The learned prompt regex is passed to the mode-switch hooks and later becomes the
            // pager's prompt, so the pager knows where command output ends.
            String prompt = prb.learnAndGetFullPromptRegex();
            log.debug("Got device prompt on '{}'", device.getAddress());

            // Enable mode is entered whenever either mode is required, and configure mode is only
            // entered after that enable switch has run.
            if (phase2Configuration.isRequiresEnable() || phase2Configuration.isRequiresConfigure()) {
                CliModeChangeHandler mch = new LearningModeChangeHandler(expect, device);
                mch.setEnableCommand(this.deviceSpecification.getEnableCommand().toString());
                mch.configurePrompts(prb);

                // Each hook call receives its own new ModeSwitchDeviceInfo wrapping the same
                // device.
                deviceSpecification.preEnableSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));
                mch.switchToEnableMode(device.getRequestId());
                deviceSpecification.postEnableSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));

                if (phase2Configuration.isRequiresConfigure()) {
                    mch.setConfigureCommand(this.deviceSpecification.getConfigureCommand().toString());

                    deviceSpecification.preConfigureSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));
                    mch.switchToConfigureMode(device.getRequestId());
                    deviceSpecification.postConfigureSwitchHook(expect, prompt, new ModeSwitchDeviceInfo(device));
                }
            }

            Pattern paginationRegex;
            if (this.deviceSpecification.getPaginationRegex() != null) {
                paginationRegex = this.deviceSpecification.getPaginationRegex();

                // This is an identity comparison: a family pattern other than the generic constant
                // is joined with it by alternation, so either marker triggers paging; a family
                // pattern X becomes "X|" followed by the generic pattern.
                if (this.deviceSpecification.getPaginationRegex() != CliConstants.GENERIC_MORE_REGEX) {
                    paginationRegex = Pattern.compile(this.deviceSpecification.getPaginationRegex().pattern()
                            + "|" + CliConstants.GENERIC_MORE_REGEX.pattern());
                }

            } else {
                paginationRegex = CliConstants.GENERIC_MORE_REGEX;
            }

            Set<Pattern> extraPaginationTerminators = new LinkedHashSet<>();
            if (this.deviceSpecification.getExtraPaginationTerminationRegex() != null) {
                extraPaginationTerminators.add(this.deviceSpecification.getExtraPaginationTerminationRegex());
            }

            // The cache is keyed by the request id, so a command already sent for this request,
            // for example by discoveryHook, is not sent again by sendCommandIfUncached.
            CachedPagingHandler cph = CachedPagingHandler.bbuilder()
                    .cacheId(device.getRequestId())
                    .expect(expect)
                    .waitForCommandEcho(this.phase2Configuration.isWaitForCommandEcho())
                    .promptRegex(prompt)
                    .paginationRegex(paginationRegex)
                    .extraTerminationRegex(extraPaginationTerminators)
                    .nextPageCommand(this.deviceSpecification.getNextPageCommand())
                    .build();

            AnalysisResult hookResult = discoveryHook(expect, device, prb, cph);

            // A non-null hook result is returned as is: the P2 checks are skipped and the previous
            // potential is not added to it.
            if (hookResult != null) {
                return hookResult;
            }

            String model = null;
            DeviceType type = null;
            DeviceVendor vendor = null;

            int matchedPotential = 0;
            // Checks run in list order; each first sends its command unless its output is already
            // cached.
            for (Phase2Configuration.P2Check p2check : this.phase2Configuration.getP2checks()) {
                cph.sendCommandIfUncached(p2check.getCommand());

                // Checks with a matcher score and resolve the device; checks without one only
                // gate, and must match the output or discovery fails.
                if (p2check.getMatcher() != null) {
                    Result r = cph.findInPagedOutput(p2check.getRequiredRegex(), p2check.getMatcher());

                    if (r != null) {
                        // Only a strictly higher potential replaces the current result, so with
                        // potentials 20 then 20 the first match is kept, while 20 then 30 switches
                        // to the second.
                        if (p2check.getPotentialOnMatch() > matchedPotential) {
                            model = this.resultBuilder.discoveredModel(r);
                            type = this.resultBuilder.discoveredType(model);
                            vendor = this.resultBuilder.discoveredVendor();

                            matchedPotential = p2check.getPotentialOnMatch();
                        }
                    }
                } else {
                    String output = cph.getOutput().getData();

                    if (!p2check.getRequiredRegex().matcher(output).find()) {
                        // a required check failed, discard any previous match
                        model = null;
                        type = null;
                        vendor = null;
                        matchedPotential = 0;

                        // Stopping here skips all later checks, so a failed gate anywhere in the
                        // list leaves the device undiscovered even if earlier checks matched.
                        break;
                    }
                }
            }

            // All three values must be resolved; otherwise control falls through to the
            // undiscovered result with no error set.
            if (model != null && type != null && vendor != null) {
                return AnalysisResult.builder()
                        .isDiscovered(true)
                        .potential(previousAnalysis.getPotential() + matchedPotential)
                        .vendor(vendor)
                        .type(type)
                        .model(model)
                        .build();
            }
        } catch (ModeSwitchFailedException e) {
            log.warn("Discovery error on '{}' - '{}'!", device.getAddress(), e.getMessage());
            discoveryError = ErrorLog.ENABLE_OR_CONFIGURE_MODE_SWITCH_FAILED;
        } catch (PermissionDeniedException e) {
            log.warn("Discovery error on '{}' - '{}'!", device.getAddress(), e.getMessage());
            discoveryError = ErrorLog.PERMISSION_DENIED_TO_REQUIRED_COMMAND;
        } catch (UnsupportedCommandException e) {
            log.warn("Discovery error on '{}' - '{}'!", device.getAddress(), e.getMessage());
            discoveryError = ErrorLog.REQUIRED_COMMAND_UNSUPPORTED_BY_DEVICE;
        } catch (IOException e) {
            // An ExpectIOException means expected output was not recognised in time; other I/O
            // failures are logged with their message, and both cases map to the same error code.
            if (e instanceof ExpectIOException) {
                log.warn("Output recognition timeout reached while trying to talk to '{}'!", device.getAddress());
            } else {
                log.warn("Communication error with '{}' - {}", device.getAddress(), e.getMessage());
            }

            discoveryError = ErrorLog.DEVICE_INTERACTION_ERROR;
        }

        // Reached both after a caught exception and when no check resolved model, type and vendor;
        // in the latter case the error stays null.
        return AnalysisResult.builder()
                .isDiscovered(false)
                .unexpectedError(discoveryError)
                .potential(0)
                .build();
    }

    @Override
    public int maxInteractivePotential() {
        // With no checks the stored maximum is null, and returning it would fail on unboxing, so
        // an explicit error is raised instead.
        if (this.phase2Configuration.getP2checks().isEmpty()) {
            throw new IllegalStateException("Driver did not supply P2 checks and did not override max P2 potential");
        }

        return this.driverMaxP2Potential;
    }

    /**
     * Override this method if additional checks before the P2 interactive analysis is needed
     *
     * <p>throw runtime exceptions if necessary</p>
     *
     * @param expect
     * @param device
     * @param initialData
     * @throws IOException
     */
    protected void preDiscoveryHook(Expect expect, UndiscoveredDeviceInfo device, String initialData) throws IOException {
        // purposely left empty
    }

    /**
     * Override this method if additional discovery steps during the P2 interactive analysis are needed
     *
     * <p>this method allows one to cache commands before the standard P2 checks are run as well as discover devices always matching P1 phase</p>
     *
     * @param expect
     * @param device
     * @param prb
     * @param cph
     * @throws IOException
     */
    protected AnalysisResult discoveryHook(Expect expect, UndiscoveredDeviceInfo device, DevicePromptRegexBuilder prb, CachedPagingHandler cph) throws IOException {
        // Returning null lets interactiveAnalysis continue with the standard P2 checks.
        return null;
    }
}
