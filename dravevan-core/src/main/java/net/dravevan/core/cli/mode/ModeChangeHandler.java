/*
 * Moves a CLI session into the enabled or configuration mode by sending the mode command and
 * matching the reply against prompt regexes held by the base handler. switchMode picks the step by
 * mode type. enable answers a password prompt with the device's stored enable password. When no
 * password is held, or the device asks again, enable sends the cancel sequence, waits for the base
 * prompt and throws, so the session stops at a known prompt. Cached error outputs for the cache id
 * are flushed only after a switch succeeds.
 */
package net.dravevan.core.cli.mode;

import java.io.IOException;

import lombok.NonNull;

import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.interaction.DeviceOutputCache;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mode change handler for a discovered device, answering the enable password prompt with the
 * device's known enable password.
 */
public final class ModeChangeHandler extends CliModeChangeHandler {

    private static final Logger log = LoggerFactory.getLogger(ModeChangeHandler.class);

    /**
     * Supplies the enable password and the address used in the debug log.
     */
    private final DiscoveredDeviceInfo device;

    public ModeChangeHandler(Expect expect, DiscoveredDeviceInfo device) {
        super(expect);
        this.device = device;
    }

    @Override
    public void configurePrompts(final DevicePromptRegexBuilder devicePromptRegexBuilder) {
        // The builder is given this handler so that it can configure the prompt regex fields that
        // enable and configure match against.
        devicePromptRegexBuilder.configureCliModeChangeHandler(this);
    }

    @Override
    void switchMode(@NonNull final ModeSwitchType modeSwitchType, final String cacheId) throws IOException {
        // OTHER reaches the default branch and throws, so it never flushes the cache; both helpers
        // throw on failure, so the lines after the switch run only on success.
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
        expect.sendLine(enableCommand);

        // Result indexes: 0 password prompt, 1 enabled prompt, 2 base prompt.
        MultiResult r = expect.expect(Matchers.anyOf(
                Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX),
                new TailingRegexp(enabledPromptRegex),
                new TailingRegexp(basePromptRegex)));

        // Index 0 means the device asked for a password; if it went straight to a prompt, this
        // block is skipped and the index 1 check below decides.
        if (r.getResults().get(0).isSuccessful()) {
            if (device.getEnablePassword() == null || device.getEnablePassword().getEnablePassword() == null) {
                // the device asks for a password the device info does not hold
                expect.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);
                // Waiting for the base prompt consumes the device's reply to the cancel, so the
                // next command does not read it.
                expect.expect(new TailingRegexp(basePromptRegex));

                throw new ModeSwitchFailedException(ModeSwitchType.ENABLE, "Enable password required, but none is known");
            }

            expect.sendLine(device.getEnablePassword().getEnablePassword());
            // Reassigns r, so the enabled-prompt check below applies to the reply to the password.
            r = expect.expect(Matchers.anyOf(
                    Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX),
                    new TailingRegexp(enabledPromptRegex),
                    new TailingRegexp(basePromptRegex)));

            // asked again, so the password was refused
            if (r.getResults().get(0).isSuccessful()) {
                expect.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);
                expect.expect(new TailingRegexp(basePromptRegex));

                throw new ModeSwitchFailedException(ModeSwitchType.ENABLE, "Enable password refused by device");
            }
        }

        // Only the enabled prompt counts as success; landing on the base prompt fails here.
        if (!r.getResults().get(1).isSuccessful()) {
            throw new ModeSwitchFailedException(ModeSwitchType.ENABLE, "Failed to switch to ENABLE mode");
        }
    }

    private void configure() throws IOException {
        expect.sendLine(configureCommand);

        // Index 0 is the configuration prompt and index 1 the enabled prompt; falling back to the
        // enabled prompt counts as failure.
        MultiResult r = expect.expect(Matchers.anyOf(
                new TailingRegexp(configurePromptRegex),
                new TailingRegexp(enabledPromptRegex)));

        if (!r.getResults().get(0).isSuccessful()) {
            throw new ModeSwitchFailedException(ModeSwitchType.CONFIGURE, "Failed to switch to CONFIGURE mode");
        }
    }
}
