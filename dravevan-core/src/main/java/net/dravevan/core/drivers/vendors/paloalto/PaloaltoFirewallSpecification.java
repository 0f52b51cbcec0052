/*
 * Builds the Palo Alto PAN-OS device description once, during class initialisation, and
 * getInstance hands the same object to both Palo Alto drivers. It sets PAN-OS base and enable
 * prompts, enable mode through the PAN-OS command, no configure mode, and paging detected by the
 * generic more pattern.
 */
package net.dravevan.core.drivers.vendors.paloalto;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.PaloaltoPanosBasePrompt;
import net.dravevan.core.cli.prompts.enable.PaloaltoPanosEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class PaloaltoFirewallSpecification {

    private static final DeviceFamilySpecification instance;

    static {
        instance = new PaloaltoFirewallSpecification().build();
    }

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.PALOALTO_FIREWALL)
                .basePrompt(new PaloaltoPanosBasePrompt())
                .enabledPrompt(new PaloaltoPanosEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.PANOS)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("lines \\d+-\\d+ ")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
