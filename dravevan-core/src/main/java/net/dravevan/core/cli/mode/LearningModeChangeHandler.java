package net.dravevan.core.cli.mode;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.NonNull;

import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.interaction.DeviceOutputCache;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.util.device.UndiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.EnablePassword;

/**
 * Mode change handler used during discovery. It finds the enable password by trying the candidate
 * passwords in order, and records the password and the prompts seen after each switch on the
 * device info.
 */
public final class LearningModeChangeHandler extends CliModeChangeHandler {

    private static final Logger log = LoggerFactory.getLogger(LearningModeChangeHandler.class);

    private final UndiscoveredDeviceInfo device;

    public LearningModeChangeHandler(Expect expect, UndiscoveredDeviceInfo device) {
        super(expect);
        this.device = device;
    }

    @Override
    public void configurePrompts(final DevicePromptRegexBuilder devicePromptRegexBuilder) {
        devicePromptRegexBuilder.configureCliModeChangeHandler(this);
    }

    @Override
    void switchMode(@NonNull final ModeSwitchType modeSwitchType, final String cacheId) throws IOException {
        switch (modeSwitchType) {
            case ENABLE:
                enable();
                break;
            case CONFIGURE:
                configure();
                break;
            default:
                throw new IllegalStateException("Unsupported ModeSwitchType");
        }

        log.debug("Switched to {} mode on '{}'", modeSwitchType, device.getAddress());

        // commands refused in the previous mode may work now, so their cached errors are dropped
        DeviceOutputCache.getInstance().flushErrorOutputs(cacheId);
    }

    private void enable() throws IOException {
        // Once found, the enable password is the only one tried again.
        final List<EnablePassword> candidates;
        if (device.isEnablePasswordDiscoveryComplete()) {
            candidates = device.getDiscoveredEnablePassword() == null
                    ? Collections.emptyList() : Collections.singletonList(device.getDiscoveredEnablePassword());
        } else {
            candidates = device.getCandidateEnablePasswords() == null
                    ? Collections.emptyList() : device.getCandidateEnablePasswords();
        }
        final Iterator<EnablePassword> candidateIterator = candidates.iterator();

        EnablePassword sentPassword = null;
        boolean passwordSent = false;

        expect.sendLine(enableCommand);

        while (true) {
            // Result indexes: 0 password prompt, 1 enabled prompt, 2 base prompt.
            MultiResult r = expect.expect(Matchers.anyOf(
                    Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX),
                    new TailingRegexp(enabledPromptRegex),
                    new TailingRegexp(basePromptRegex)));

            if (r.getResults().get(1).isSuccessful()) {
                // null when the device asked for no password
                device.setDiscoveredEnablePassword(sentPassword);
                device.setEnablePasswordDiscoveryComplete(true);
                device.setPromptPostEnableModeChange(r.getResults().get(1).group());
                return;
            }

            // back at the base prompt without a password sent: the command itself was refused
            if (r.getResults().get(2).isSuccessful() && !passwordSent) {
                throw new ModeSwitchFailedException(ModeSwitchType.ENABLE, "Failed to switch to ENABLE mode");
            }

            if (!candidateIterator.hasNext()) {
                if (r.getResults().get(0).isSuccessful()) {
                    expect.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);
                    expect.expect(new TailingRegexp(basePromptRegex));
                }

                throw new ModeSwitchFailedException(ModeSwitchType.ENABLE, "None of the enable passwords was accepted by device");
            }

            if (r.getResults().get(2).isSuccessful()) {
                // the device gave up on the refused password, ask again for the next candidate
                passwordSent = false;
                expect.sendLine(enableCommand);
                continue;
            }

            sentPassword = candidateIterator.next();
            passwordSent = true;
            expect.sendLine(sentPassword.getEnablePassword());
        }
    }

    private void configure() throws IOException {
        expect.sendLine(configureCommand);

        MultiResult r = expect.expect(Matchers.anyOf(
                new TailingRegexp(configurePromptRegex),
                new TailingRegexp(enabledPromptRegex)));

        if (!r.getResults().get(0).isSuccessful()) {
            throw new ModeSwitchFailedException(ModeSwitchType.CONFIGURE, "Failed to switch to CONFIGURE mode");
        }

        device.setPromptPostConfigureModeChange(r.getResults().get(0).group());
    }
}
