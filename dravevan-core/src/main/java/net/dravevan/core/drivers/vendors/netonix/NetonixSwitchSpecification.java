/*
 * Builds, once, the shared description of the Netonix switch CLI that both Netonix drivers fetch
 * through getInstance. It covers the prompts for each mode, enable and configure mode support, and
 * how paged output is spotted and cleaned.
 */
package net.dravevan.core.drivers.vendors.netonix;

import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.NetonixBasePrompt;
import net.dravevan.core.cli.prompts.configure.NetonixConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.NetonixEnablePrompt;
import net.dravevan.core.cli.prompts.mode.NetonixModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class NetonixSwitchSpecification {

    /**
     * Case-insensitive, and with no multiline flag '$' is the end of input, so this only matches
     * when the confirmation text is followed by at most 150 characters before the output ends.
     */
    private static final Pattern CONFIG_CHANGE_CONFIRM_REGEX = Pattern.compile("(?i)ENTER to confirm configuration change.{0,150}$");

    /**
     * Built when the class is initialised, so every caller gets this same object.
     */
    private static final DeviceFamilySpecification instance = new NetonixSwitchSpecification().build();

    private DeviceFamilySpecification build() {

        // The remover deletes a " --More--" marker together with the 9 or 13 spaces after it. The
        // extra termination pattern adds the configuration-change confirmation as another point
        // where paging stops.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.NETONIX_SWITCH)

                // logical prompts
                .basePrompt(new NetonixBasePrompt())
                .enabledPrompt(new NetonixEnablePrompt())
                .modePrompt(new NetonixModePrompt())
                .configurePrompt(new NetonixConfigurePrompt())

                // enable mode
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.NETONIX)

                // configure mode
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)

                // pagination
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .extraPaginationTerminationRegex(CONFIG_CHANGE_CONFIRM_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex(" --More-- {9}").replaceWith("")
                        .paginationRegex(" --More-- {13}").replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
