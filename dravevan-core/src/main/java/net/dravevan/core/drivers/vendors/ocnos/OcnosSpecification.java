/*
 * Holds the single DeviceFamilySpecification for OcNOS switches, built once when the class is
 * initialised and returned by getInstance to both OcNOS drivers. It declares generic base, enable,
 * mode and configure prompts, and the generic enable and terminal-configure commands. Paging is
 * detected with the generic more regex, and its markers are removed from captured output.
 */
package net.dravevan.core.drivers.vendors.ocnos;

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

/**
 * {@link DeviceFamilySpecification} for IP Infusion OcNOS switches
 */
public final class OcnosSpecification {

    private static final DeviceFamilySpecification instance = new OcnosSpecification().build();

    /**
     * The public constructor builds nothing; only the static field calls build, so a new
     * OcnosSpecification object does not create another spec.
     */
    public OcnosSpecification() {
    }

    private DeviceFamilySpecification build() {
        // The remover's pattern includes the trailing newline, so removing "--More--\n" joins
        // pages without leaving an empty line where the marker was.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.OCNOS_SWITCH)

                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())

                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)

                // paging
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover
                        .builder()
                        .paginationRegex("--More--\n")
                        .replaceWith("")
                        .build()
                )

                .build();
    }

    /**
     * Obtain singleton instance
     *
     * @return singleton {@link DeviceFamilySpecification} instance for IP Infusion OcNOS switches
     */
    public static DeviceFamilySpecification getInstance() {
        // Every call returns the same object, the one built during class initialisation.
        return instance;
    }

}
