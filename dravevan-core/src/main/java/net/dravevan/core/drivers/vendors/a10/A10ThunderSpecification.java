/*
 * Describes the A10 Thunder CLI in a single shared instance used by both A10 drivers. It sets
 * generic base, enable, mode and configure prompts, the generic enable command, and the generic
 * terminal configure command. Paging is detected by the generic more regex, and the paging markers
 * are removed from captured output.
 */
package net.dravevan.core.drivers.vendors.a10;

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

public final class A10ThunderSpecification {

    /**
     * Built at class initialization; the instance exists only to call the private build.
     */
    private static final DeviceFamilySpecification instance = new A10ThunderSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover's regex matches --MORE-- at a line start, plus the newline and eight spaces
        // that follow, and replaces them with nothing; e.g. "--MORE--\n        interface" becomes
        // "interface".
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.A10_THUNDER)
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
                                .paginationRegex("(?m)^(?-m)--MORE--\\n {8}")
                                .replaceWith("")
                                .build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
