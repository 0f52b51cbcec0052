/*
 * Builds, once at class initialisation, the DeviceFamilySpecification that both Fusionswitch
 * drivers share. It covers the device type, prompt objects for the base, enable, mode and
 * configure levels, generic enable and configure commands, and pagination handling. Both drivers
 * reach it through getInstance.
 */
package net.dravevan.core.drivers.vendors.ignitenet;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.IgnitenetFusionswitchBasePrompt;
import net.dravevan.core.cli.prompts.configure.IgnitenetFusionswitchConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.IgnitenetFusionswitchEnablePrompt;
import net.dravevan.core.cli.prompts.mode.IgnitenetFusionswitchModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class FusionswitchSpecification {

    private static final DeviceFamilySpecification instance;

    static {
        // Runs once when the class loads, so each getInstance call returns this same object; the
        // temporary FusionswitchSpecification exists only to call build.
        instance = new FusionswitchSpecification().build();
    }

    private DeviceFamilySpecification build() {
        // Pagination uses two patterns: the shared GENERIC_MORE_REGEX as paginationRegex, and a
        // remover regex. The remover matches three dashes, text containing "page" and "line",
        // three dashes, then exactly 69 spaces, and replaces the match with an empty string. A
        // marker followed by only 68 spaces stays in the output.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.IGNITENET_FUSIONSWITCH)
                .basePrompt(new IgnitenetFusionswitchBasePrompt())
                .enabledPrompt(new IgnitenetFusionswitchEnablePrompt())
                .modePrompt(new IgnitenetFusionswitchModePrompt())
                .configurePrompt(new IgnitenetFusionswitchConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover
                        .builder()
                        .paginationRegex("---.+page.+line.+--- {69}")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
