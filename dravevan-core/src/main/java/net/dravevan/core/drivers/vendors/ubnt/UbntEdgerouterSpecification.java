/*
 * Defines the EdgeRouter device family once: its prompts, how enable mode is entered, paging
 * behaviour, and how paging markers are cut from captured output. The object is built when the
 * class is initialised, and the EdgeRouter backup and discovery drivers share it through
 * getInstance.
 */
package net.dravevan.core.drivers.vendors.ubnt;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.UbntErBasePrompt;
import net.dravevan.core.cli.prompts.enable.UbntErEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingSuffix;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class UbntEdgerouterSpecification {

    private static final DeviceFamilySpecification instance = new UbntEdgerouterSpecification().build();

    /**
     * Runs on a throwaway instance only to fill the static field at class initialisation.
     */
    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.UBNT_ER)
                .basePrompt(new UbntErBasePrompt())
                .enabledPrompt(new UbntErEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.UBNT_ER)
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
