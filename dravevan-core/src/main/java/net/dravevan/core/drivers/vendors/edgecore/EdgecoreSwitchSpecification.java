/*
 * Base for the Edgecore switch family specifications. A subclass passes its four prompts and
 * device type to the constructor and then calls build. Everything else is common: enable and
 * configure modes with generic commands, paging detected by CliConstants.GENERIC_MORE_REGEX, and a
 * PaginationRemover that strips two kinds of pager marker.
 */
package net.dravevan.core.drivers.vendors.edgecore;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.PromptDefinition;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

abstract class EdgecoreSwitchSpecification {

    private final PromptDefinition basePrompt;
    private final PromptDefinition enabledPrompt;
    private final PromptDefinition modePrompt;
    private final PromptDefinition configurePrompt;
    private final DeviceType deviceType;

    /**
     * Each call builds a new specification, so the subclasses cache a single result in a static
     * field.
     */
    DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(this.deviceType)
                .basePrompt(this.basePrompt)
                .enabledPrompt(this.enabledPrompt)
                .modePrompt(this.modePrompt)
                .configurePrompt(this.configurePrompt)
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex("---.+page.+line.+--- {69}").replaceWith("")
                                .paginationRegex("---More--- {10}").replaceWith("")
                                .build()
                ).build();
    }

    /**
     * The class is abstract and package-private, so only subclasses in this package can call this
     * constructor. It stores the five values as given, with no checks.
     */
    public EdgecoreSwitchSpecification(PromptDefinition basePrompt, PromptDefinition enabledPrompt, PromptDefinition modePrompt, PromptDefinition configurePrompt, DeviceType deviceType) {
        this.basePrompt = basePrompt;
        this.enabledPrompt = enabledPrompt;
        this.modePrompt = modePrompt;
        this.configurePrompt = configurePrompt;
        this.deviceType = deviceType;
    }
}
