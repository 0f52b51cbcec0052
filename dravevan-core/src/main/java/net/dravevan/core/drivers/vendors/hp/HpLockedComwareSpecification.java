package net.dravevan.core.drivers.vendors.hp;

import java.util.HashSet;
import java.util.Set;

import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.drivers.vendors.comware.ComwareSpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Comware specification for the HP switches whose CLI is limited until the full command set is
 * unlocked: V1910, 1920 and 1950.
 */
public final class HpLockedComwareSpecification extends ComwareSpecification {
    private static final DeviceFamilySpecification instance = new HpLockedComwareSpecification().build();

    @Override
    protected Set<DeviceType> getCompatibleDevices() {
        // Covers the three types that HpLockedComwareDiscoveryDriver can return.
        Set<DeviceType> compatibleDevices = new HashSet<>();
        compatibleDevices.add(DeviceType.HP_V1910);
        compatibleDevices.add(DeviceType.HP_1920);
        compatibleDevices.add(DeviceType.HP_1950);
        return compatibleDevices;
    }

    @Override
    protected DeviceFamilySpecification.ModeSwitchHook preEnableSwitchHook() {
        // Unlocks the full command set step by step. The command and the password depend on the
        // model. Each send waits for the expected reply, so a missing confirm or password prompt
        // fails at that expect and later steps never run.
        return (expect, fullPromptRegex, device) -> {
            String unlockCommand;
            String unlockPassword;
            // Null where the device prints no confirmation after the password.
            String unlockCheck;

            if (device.getType() == DeviceType.HP_V1910) {
                unlockCommand = "_cmdline-mode on";
                unlockPassword = "512900";
                unlockCheck = "all-command mode";
            } else if (device.getType() == DeviceType.HP_1920) {
                unlockCommand = "_cmdline-mode on";
                unlockPassword = "Jinhua1920unauthorized";
                unlockCheck = "all-command mode";
            } else if (device.getType() == DeviceType.HP_1950) {
                unlockCommand = "xtd-cli-mode";
                unlockPassword = "foes-bent-pile-atom-ship";
                unlockCheck = null;
            } else {
                throw new IllegalStateException("Driver called with an unsupported device");
            }

            expect.sendLine(unlockCommand);
            // The confirmation wording varies, so either "continue" or "switch" before "[Y/N]"
            // is accepted.
            expect.expect(Matchers.regexp("(?i)(?:continue|switch).+\\[Y\\/N\\]"));
            expect.sendLine("Y");
            expect.expect(Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX));
            expect.sendLine(unlockPassword);

            if (unlockCheck != null) {
                expect.expect(Matchers.contains(unlockCheck));
            }

            expect.expect(new TailingRegexp(fullPromptRegex));
        };
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
