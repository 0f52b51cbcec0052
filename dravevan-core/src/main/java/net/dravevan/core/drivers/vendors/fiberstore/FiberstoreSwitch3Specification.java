/*
 * Builds, once when the class loads, the single DeviceFamilySpecification for FIBERSTORE_SWITCH_3
 * devices, and callers share it through getInstance. The specification sets generic base, enable,
 * mode and configure prompts, the generic enable command, the Fiberstore configure command and
 * pager handling. The private build method is called only from the static field initializer.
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

public final class FiberstoreSwitch3Specification {

    /**
     * Created eagerly in the static initializer, so every getInstance call returns this same
     * object.
     */
    private static final DeviceFamilySpecification instance = new FiberstoreSwitch3Specification().build();

    private DeviceFamilySpecification build() {
        // Pager prompts are detected with GENERIC_MORE_REGEX. The remover deletes leftover markers
        // made of three dashes, text containing "page" and then "line", three dashes, and exactly
        // 69 trailing spaces. Each match is replaced with an empty string.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.FIBERSTORE_SWITCH_3)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true).enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true).configureCommand(DeviceConfigureCommand.FIBERSTORE)
                .usesPagination(CliPagingUsed.YES).paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("---.+page.+line.+--- {69}").replaceWith("").build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
