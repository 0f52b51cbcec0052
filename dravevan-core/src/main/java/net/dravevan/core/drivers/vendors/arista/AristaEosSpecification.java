/*
 * Builds once, when the class initialises, the DeviceFamilySpecification shared by the Arista EOS
 * drivers. It sets generic prompts, enable and configure support with the GENERIC commands, and
 * paging detected by the generic more-regex with a remover for the marker. getInstance returns
 * that single object on each call.
 */
package net.dravevan.core.drivers.vendors.arista;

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

public final class AristaEosSpecification {

    /**
     * Created through a temporary instance's build call during static initialisation; all callers
     * share this one object.
     */
    private static final DeviceFamilySpecification instance = new AristaEosSpecification().build();

    private DeviceFamilySpecification build() {

        // The remover pattern " --More-- \n" needs exactly one space on each side of the marker
        // and a newline right after it, so "--More--\n" with no spaces does not match.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.ARISTA_SWITCH)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex(" --More-- \\n")
                                .replaceWith("")
                                .build())
                .build();

    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
