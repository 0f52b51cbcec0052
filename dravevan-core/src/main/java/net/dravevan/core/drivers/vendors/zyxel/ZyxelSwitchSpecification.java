/*
 * Holds the single switch family specification, built once when the class loads and returned to
 * every caller of getInstance. It combines generic prompts and enable and configure commands with
 * device-specific paging. Pagination is always in use and is detected with the generic more-prompt
 * regex. The remover deletes two kinds of paging banner from captured output.
 */
package net.dravevan.core.drivers.vendors.zyxel;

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

public final class ZyxelSwitchSpecification {
    /**
     * The field is initialised eagerly as static, so build runs once and every driver shares one
     * instance.
     */
    private static final DeviceFamilySpecification instance = new ZyxelSwitchSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.ZYXEL_SWITCH)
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
                        .paginationRegex("\\n\\n< press any key to continue >\\n\\n")
                        .replaceWith("")
                        .paginationRegex("-+ ?more.+page.+quit.+ESC {51,52}")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return ZyxelSwitchSpecification.instance;
    }
}
