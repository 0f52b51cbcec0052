/*
 * Builds the single DeviceFamilySpecification shared by both Exinda drivers, and builds it once,
 * when the class is initialised. It uses generic prompts for the base, enable, mode and configure
 * levels, and the generic enable and configure commands. Paging is detected with the generic
 * more-prompt pattern, and line-range markers are removed from the output.
 */
package net.dravevan.core.drivers.vendors.exinda;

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

public final class ExindaSpecification {

    /**
     * The static initialiser builds this eagerly, and getInstance returns this same object to
     * every caller, so it must not be changed after build.
     */
    private final static DeviceFamilySpecification instance = new ExindaSpecification().build();

    private DeviceFamilySpecification build() {
        //@formatter:off
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.EXINDA)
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
                .paginationRemover(PaginationRemover.builder().paginationRegex("lines \\d+?-\\d+?\\h?\\n").replaceWith("").build()) // * Lines 1-22
                .build();
        //@formatter:on
    }

    /**
     * Returns the shared instance; no new object is built per call.
     */
    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
