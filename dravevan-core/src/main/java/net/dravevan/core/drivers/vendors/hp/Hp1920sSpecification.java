/*
 * Holds the one DeviceFamilySpecification for HP 1920S switches, built once at class
 * initialisation. getInstance returns that same object to the 1920S backup and discovery drivers.
 */
package net.dravevan.core.drivers.vendors.hp;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.Hp1920sBasePrompt;
import net.dravevan.core.cli.prompts.configure.Hp1920sConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.Hp1920sEnablePrompt;
import net.dravevan.core.cli.prompts.mode.Hp1920sModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class Hp1920sSpecification {

    /**
     * Built on a throwaway instance because build is an instance method; every getInstance call
     * returns this object.
     */
    private static final DeviceFamilySpecification instance = new Hp1920sSpecification().build();

    private DeviceFamilySpecification build() {
        // Besides the base and enable prompts, this adds mode and configure prompts and turns on
        // configure mode with the generic configure command. The remover deletes a "--More-- or
        // (q)uit" line together with the next line of one or more spaces, both newlines included.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.HP_1920S)
                .basePrompt(new Hp1920sBasePrompt())
                .enabledPrompt(new Hp1920sEnablePrompt())
                .modePrompt(new Hp1920sModePrompt())
                .configurePrompt(new Hp1920sConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder().paginationRegex("--More-- or \\(q\\)uit\\n +\\n").replaceWith("").build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
