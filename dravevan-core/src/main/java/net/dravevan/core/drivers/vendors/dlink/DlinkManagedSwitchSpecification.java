/*
 * Builds, once at class load, the device-family description shared by the managed switch backup
 * and discovery drivers. It sets generic base, enable, mode and configure prompts, the generic
 * enable command and the terminal configure command, plus paging detection and removal.
 * getInstance hands out that single object, so every caller sees the same specification.
 */
package net.dravevan.core.drivers.vendors.dlink;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class DlinkManagedSwitchSpecification {

    /**
     * Created during class initialization by calling build on a throwaway instance; it is final,
     * so it is never replaced.
     */
    private static final DeviceFamilySpecification instance = new DlinkManagedSwitchSpecification().build();

    private DeviceFamilySpecification build() {
        // The removal pattern is case-insensitive and multiline. It deletes a line holding "quit",
        // "next" and "all" in that order, together with the blank line after it; for example,
        // "Press q to quit, n for next, a for all\n\n" becomes "".
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.DLINK_MANAGED_SWITCH)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex("(?im)^.+quit.+next.+all.+\\n\\n")
                                .replaceWith("")
                                .build()
                )
                .build();
    }

    /**
     * Returns the shared instance; nothing is built per call.
     */
    public static DeviceFamilySpecification getInstance() {
        return DlinkManagedSwitchSpecification.instance;
    }
    
}
