/*
 * Describes the CLI of Cisco ASA threat defense devices as one shared, eagerly built
 * specification. It sets the Fire Linux OS base prompt, family-specific enable and configure
 * prompts and commands, and declares that the CLI does not page output.
 */
package net.dravevan.core.drivers.vendors.cisco;

import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.prompts.base.CiscoFireLinuxosPrompt;
import net.dravevan.core.cli.prompts.configure.CiscoAsaTdConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.CiscoAsaTdEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CiscoAsaTdSpecification {

    private static final DeviceFamilySpecification instance = new CiscoAsaTdSpecification().build();

    private DeviceFamilySpecification build() {
        // No mode prompt is set, and paging is declared absent, so no pagination pattern or
        // remover is configured for this family.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.CISCO_ASA_FIREPOWER_TD)

                .basePrompt(new CiscoFireLinuxosPrompt())
                .enabledPrompt(new CiscoAsaTdEnablePrompt())
                .configurePrompt(new CiscoAsaTdConfigurePrompt())

                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.CISCO_ASATD)

                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.CISCO_ASATD)

                .usesPagination(CliPagingUsed.NO)

                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
