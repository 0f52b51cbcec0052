/*
 * Builds the single TP-Link switch family specification that the backup and discovery drivers
 * share. It sets generic base, enable, mode and configure prompts, generic enable and configure
 * commands, pagination handling, and a hook that runs after the enable switch. That hook sends
 * 'enable-admin' and then returns when the enable prompt appears, answers one password prompt, or
 * cancels and throws ModeSwitchFailedException. The instance is built once, when the class loads.
 */
package net.dravevan.core.drivers.vendors.tplink;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.MultiResult;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.exceptions.ModeSwitchFailedException;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.mode.ModeSwitchType;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * TP-Link switch family specification
 */
@Slf4j
public final class TplinkSwitchSpecification {

    /**
     * POST_ENABLE_HOOK is an instance field, so it gets its value while this object is
     * constructed, before build() reads it.
     */
    private static final DeviceFamilySpecification instance = new TplinkSwitchSpecification().build();

    private DeviceFamilySpecification.ModeSwitchHook POST_ENABLE_HOOK = ((expect, fullPromptRegex, device) -> {
        final String promptRegex = new GenericEnablePrompt().getPromptRegex();

        expect.sendLine("enable-admin");
        // The order of these matchers fixes the result indexes checked below: 0 is the username
        // prompt, 1 the password prompt and 2 the enable prompt.
        MultiResult r = expect.expect(Matchers.anyOf(
                Matchers.regexp(CliConstants.USERNAME_PROMPT_REGEX),
                Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX),
                new TailingRegexp(promptRegex)));

        // The hook does not answer a username prompt. It sends the cancel sequence and waits for
        // the enable prompt, so the session stays usable, and then fails.
        if (r.getResults().get(0).isSuccessful()) {
            // initiate cancel sequence and expect prompt
            expect.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);
            expect.expect(new TailingRegexp(promptRegex));
            log.info("Failed to switch to 'ENABLE-ADMIN' mode on '{}'", device.getAddress());

            throw new ModeSwitchFailedException(ModeSwitchType.OTHER, "Failed to switch to ENABLE mode");
        } else if (r.getResults().get(1).isSuccessful()) {
            // send password
            final String password = device.getEnablePassword() == null ? device.getPassword() : device.getEnablePassword();
            // The password sent is the enable password when one is set, and the login password
            // otherwise.
            expect.sendLine(password);
            r = expect.expect(Matchers.anyOf(Matchers.regexp(CliConstants.PASSWORD_PROMPT_REGEX), new TailingRegexp(promptRegex)));

            // A second password prompt means the password was rejected. If the enable prompt
            // appears instead, the hook returns normally.
            if (r.getResults().get(0).isSuccessful()) {
                // initiate cancel sequence and expect prompt
                expect.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);
                expect.expect(new TailingRegexp(promptRegex));
                log.info("Failed to switch to 'ENABLE-ADMIN' mode on '{}'", device.getAddress());

                throw new ModeSwitchFailedException(ModeSwitchType.OTHER, "Failed to switch to ENABLE mode");
            }
        }
    });

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.TPLINK_SWITCH)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .postEnableSwitchHook(POST_ENABLE_HOOK)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("Press any key to continue \\(Q to quit\\)\\n {37,38}\\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
