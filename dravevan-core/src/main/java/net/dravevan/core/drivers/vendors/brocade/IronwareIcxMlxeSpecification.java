/*
 * Builds one shared device-family description that five Brocade device types use for CLI sessions.
 * It sets the generic prompts, allows enable and configure mode through the generic commands, and
 * describes paging: a regex to detect the more-prompt and a remover that cuts the paging banner
 * out of captured text. The description is built once when the class is initialised and is handed
 * out by getInstance.
 */
package net.dravevan.core.drivers.vendors.brocade;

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

public final class IronwareIcxMlxeSpecification {

    /**
     * Built during class initialisation through a throwaway instance of this class, so every
     * caller of getInstance shares this one object.
     */
    private final static DeviceFamilySpecification instance = new IronwareIcxMlxeSpecification().build();

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.BROCADE_FASTIRON)
                .compatibleDevice(DeviceType.BROCADE_ICX)
                .compatibleDevice(DeviceType.BROCADE_MLXE)
                .compatibleDevice(DeviceType.BROCADE_NETIRON)
                .compatibleDevice(DeviceType.BROCADE_TURBOIRON)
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
                        .paginationRegex("--More--, next page: Space, next line: Return key, quit: Control-c {66}")
                        .replaceWith("")
                        .build())
                .build();
    }

    /**
     * Returns the same prebuilt specification on each call; nothing is rebuilt.
     */
    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
