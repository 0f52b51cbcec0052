package net.dravevan.core.drivers.vendors.aruba;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Shared specification for Aruba Wifi Controller devices (CLI v.1 and v.2)
 *
 * <p>
 * This class holds specification settings that are common for both
 * ArubaWifiController1Specification and ArubaWifiController2Specification classes.
 * ArubaWifiController1Specification and ArubaWifiController2Specification each
 * inherit from this class and pass their own prompts and device type to the
 * constructor as the only values that differentiate them from each other.
 */

abstract class ArubaWifiControllerSpecification {

    private final PromptDefinition basePrompt;

    private final PromptDefinition enabledPrompt;

    private final PromptDefinition modePrompt;

    private final PromptDefinition configurePrompt;

    private final DeviceType compatibleDevice;

    /**
     * Everything except the four prompts and the device type is identical for both CLI versions.
     * Paging is on, so a pagination regex and remover are set, unlike the IAP specification.
     */
    DeviceFamilySpecification build() {
        // The remover pattern needs "more", "quit", "pageup", "search" and "repeat" on one line,
        // in that order and case-insensitively. These are followed by at most five characters, a
        // newline, then a line of 25 to 75 spaces. A banner followed by 30 spaces is removed, but
        // one followed by 20 or 80 spaces is left in place.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(this.compatibleDevice)
                .basePrompt(this.basePrompt)
                .enabledPrompt(this.enabledPrompt)
                .modePrompt(this.modePrompt)
                .configurePrompt(this.configurePrompt)
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("(?i)more.+quit.+pageup.+search.+repeat.{0,5}\\n {25,75}\\n")
                        .replaceWith("")
                        .build())
                .build();
    }


    /**
     * Package-private, so only the two subclasses supply these values. build reads these fields,
     * so it must not run before this constructor finishes.
     */
    ArubaWifiControllerSpecification(final PromptDefinition basePrompt,
                                     final PromptDefinition enabledPrompt,
                                     final PromptDefinition modePrompt,
                                     final PromptDefinition configurePrompt,
                                     final DeviceType compatibleDevice) {
        this.basePrompt = basePrompt;
        this.enabledPrompt = enabledPrompt;
        this.modePrompt = modePrompt;
        this.configurePrompt = configurePrompt;
        this.compatibleDevice = compatibleDevice;
    }
}
