/*
 * Defines the Comware-based specification for 3Com 29xx switches, built once into a shared
 * instance. Besides limiting compatibility to _3COM_29XX, it supplies a pre-enable hook that
 * unlocks the full command mode through a fixed dialog: command, confirmation, password,
 * confirmation text, then the prompt again.
 */
package net.dravevan.core.drivers.vendors._3com;

import java.util.Collections;
import java.util.Set;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareSpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class _3comLockedSpecification extends ComwareSpecification {
    /**
     * Built once at class initialization and handed out through getInstance to both locked
     * drivers.
     */
    private static final DeviceFamilySpecification instance = new _3comLockedSpecification().build();

    @Override
    protected Set<DeviceType> getCompatibleDevices() {
        return Collections.singleton(DeviceType._3COM_29XX);
    }

    @Override
    protected DeviceFamilySpecification.ModeSwitchHook preEnableSwitchHook() {
        return (expect, fullPromptRegex, device) -> {
            // Any other type fails fast before anything is sent.
            if (device.getType() == DeviceType._3COM_29XX) {
                String unlockCommand = "_cmdline-mode on";
                String unlockPassword = "512900";
                String unlockCheck = "all-command mode";

                // Each expect waits until its matcher sees output, so the steps must keep this
                // order; the confirmation regex accepts a continue or switch question ending in
                // [Y/N].
                expect.sendLine(unlockCommand);
                expect.expect(Matchers.regexp("(?i)(?:continue|switch).+\\[Y\\/N\\]"));
                expect.sendLine("Y");
                expect.expect(Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX));
                expect.sendLine(unlockPassword);
                // The mode message is awaited first, then the tailing prompt regex, so the session
                // is back at a prompt when the hook returns.
                expect.expect(Matchers.contains(unlockCheck));
                expect.expect(new TailingRegexp(fullPromptRegex));
            } else {
                throw new IllegalStateException("Driver called with an unsupported device");
            }
        };
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
