/*
 * Builds, once at class load, the single DeviceFamilySpecification shared by the AdTran AOS backup
 * driver and both AdTran discovery drivers. It covers the NetVanta and TA device types, uses the
 * generic prompt set and the generic enable and configure commands, and declares that output is
 * paginated.
 */
package net.dravevan.core.drivers.vendors.adtran;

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

public final class AdtranAosSpecification {

    /**
     * Created in the static initializer, so getInstance hands every caller this same object.
     */
    private static final DeviceFamilySpecification instance = new AdtranAosSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover replaces each "--MORE--" followed by eight spaces with an empty string. A
        // marker with fewer trailing spaces does not match and stays in the text.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.ADTRAN_NETVANTA)
                .compatibleDevice(DeviceType.ADTRAN_TA)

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
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("--MORE-- {8}")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
