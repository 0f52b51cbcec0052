/*
 * Builds once, when the class initialises, the DeviceFamilySpecification shared by the Araknis
 * switch drivers. It sets generic prompts, enable and configure support with the GENERIC commands,
 * and paging detected by the generic more-regex with a remover for the marker. getInstance returns
 * that one object every time.
 */
package net.dravevan.core.drivers.vendors.araknis;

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

public final class AraknisSwitchSpecification {

    /**
     * Created through a temporary instance's build call during static initialisation and shared by
     * every getInstance caller.
     */
    private static final DeviceFamilySpecification instance = new AraknisSwitchSpecification().build();

    private DeviceFamilySpecification build() {

        // In the remover pattern, (?m) is active only for the ^, so "--More--\n" must begin a
        // line. In "x\n--More--\ny" the marker qualifies, but in "x --More--\n" it does not. (?-m)
        // changes nothing after it, since no later anchors follow.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.ARAKNIS_SWITCH)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .modePrompt(new GenericModePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex("(?m)^(?-m)--More--\\n")
                                .replaceWith("")
                                .build())
                .build();

    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
