/*
 * Builds, once at class load, the switch 2 device family description. It uses generic prompts and
 * the generic enable command, but the Fiberstore configure command instead of generic configure
 * terminal. Paging uses the generic more pattern and a two-pattern remover.
 */
package net.dravevan.core.drivers.vendors.fiberstore;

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

/**
 * @see net.dravevan.core.drivers.definitions.DeviceFamilySpecification
 */
public final class FiberstoreSwitch2Specification {

    /**
     * Shared singleton returned by getInstance.
     */
    private static final DeviceFamilySpecification instance = new FiberstoreSwitch2Specification().build();

    private DeviceFamilySpecification build() {
        // The remover builder receives two pattern and replacement pairs. The first pair covers
        // --More-- at a line start with an optional leading space; the second covers ' --More--'
        // anywhere. Each requires exactly nine trailing spaces, and neither consumes a newline,
        // e.g. ' --More--' plus nine spaces is replaced by nothing and the following text closes
        // up.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.FIBERSTORE_SWITCH_2)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.FIBERSTORE)

                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("(?m)^(?-m) ?--More-- {9}")
                        .replaceWith("")
                        .paginationRegex(" --More-- {9}")
                        .replaceWith("")
                        .build()
                )

                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
