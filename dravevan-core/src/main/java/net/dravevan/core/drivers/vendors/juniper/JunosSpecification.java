/*
 * Builds the Junos device-family description used by both Junos drivers once, when the class
 * loads. It sets separate base, enable and configure prompts, the Junos enable command and the
 * generic configure command. It also turns on paging, which the generic more regex detects and a
 * remover tuned to Junos more banners strips.
 */
package net.dravevan.core.drivers.vendors.juniper;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.JuniperJunosBasePrompt;
import net.dravevan.core.cli.prompts.configure.JuniperJunosConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.JuniperJunosEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class JunosSpecification {

    private final static DeviceFamilySpecification instance;

    static {
        // The static initialiser runs once, so getInstance always returns this same object.
        instance = new JunosSpecification().build();
    }

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.JUNIPER_JUNOS)
                .basePrompt(new JuniperJunosBasePrompt())
                .enabledPrompt(new JuniperJunosEnablePrompt())
                .configurePrompt(new JuniperJunosConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.JUNOS)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("---\\(more\\)---\\n +\\n|---\\(more \\d{1,3}%\\)---\\n +\\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
