/*
 * Builds one description of the VyOS CLI when the class loads and returns that same object from
 * getInstance to both VyOS drivers. It matches the Vyatta specification apart from the device
 * type, prompts and enable command.
 */
package net.dravevan.core.drivers.vendors.vyos;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.VyosBasePrompt;
import net.dravevan.core.cli.prompts.enable.VyosEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingSuffix;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class VyosSpecification {

    private static final DeviceFamilySpecification instance = new VyosSpecification().build();

    /**
     * The pipe-to-more suffix is appended to commands, and the remover strips each pager marker
     * with its optional space and newline, turning "x\n--More--\ny" into "x\ny".
     */
    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.VYOS)
                .basePrompt(new VyosBasePrompt())
                .enabledPrompt(new VyosEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.VYOS)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .outputPagingSuffix(CliPagingSuffix.PIPE_MORE)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder().paginationRegex("--More-- ?\\n").replaceWith("").build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
