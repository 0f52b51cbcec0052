/*
 * Base for building device family specifications; a subclass supplies the compatible device types,
 * may supply a pre-enable switch hook, and calls build(). The result uses the H3c base, enable and
 * mode prompts, supports enable but not configure mode, detects paging with the generic More
 * regex, and strips paging markers with its own patterns.
 */
package net.dravevan.core.drivers.vendors.comware;

import java.util.Set;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.H3cBasePrompt;
import net.dravevan.core.cli.prompts.enable.H3cEnablePrompt;
import net.dravevan.core.cli.prompts.mode.H3cModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public abstract class ComwareSpecification {

    private static final String PAGINATION_REGEX = " *---- More ----";

    protected abstract Set<DeviceType> getCompatibleDevices();

    protected DeviceFamilySpecification build() {

        // Each removal pattern replaces a "---- More ----" marker and its padding with nothing:
        // one also takes newlines and a space-filled line, the others exactly 42 or 16 spaces; a
        // 16-space pattern would also match the first 16 of a 42-space run.
        return DeviceFamilySpecification.builder()
                .compatibleDevices(getCompatibleDevices())
                .basePrompt(new H3cBasePrompt())
                .enabledPrompt(new H3cEnablePrompt())
                .modePrompt(new H3cModePrompt())
                .supportsEnableMode(true)
                .preEnableSwitchHook(preEnableSwitchHook())
                .enableCommand(DeviceEnableCommand.H3C)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex(" *---- More ----\\n+ +\\n").replaceWith("")
                        .paginationRegex(" *---- More ---- {42}").replaceWith("")
                        .paginationRegex(" *---- More ---- {16}").replaceWith("")
                        .build())
                .build();
    }

    /**
     * Null by default, and build() passes whatever this returns to the builder unchanged;
     * subclasses override it to supply a hook.
     */
    protected DeviceFamilySpecification.ModeSwitchHook preEnableSwitchHook() {
        return null;
    }
}
