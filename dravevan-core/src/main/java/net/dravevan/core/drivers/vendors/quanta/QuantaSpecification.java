/*
 * Builds the shared DeviceFamilySpecification for Quanta switches once, at class load, and returns
 * it through getInstance. It uses the generic base, enable, mode and configure prompts and the
 * generic enable and configure commands. It also declares pagination with the generic more-prompt
 * regex and supplies a remover for the '--More-- or (q)uit' block found in captured output.
 */
package net.dravevan.core.drivers.vendors.quanta;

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

public final class QuantaSpecification {
    /**
     * Created during class initialisation, so the Quanta backup and discovery drivers receive the
     * same object.
     */
    private static final DeviceFamilySpecification instance = new QuantaSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover pattern needs a newline, then '--More-- or (q)uit ' with its trailing space,
        // then two newlines, and replaces the whole block with nothing. For example, 'a\n--More--
        // or (q)uit \n\nb' becomes 'ab'. A block that differs by a space or a newline is left in
        // the text.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.QUANTA_SWITCH)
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
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("\\n--More-- or \\(q\\)uit \\n\\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
