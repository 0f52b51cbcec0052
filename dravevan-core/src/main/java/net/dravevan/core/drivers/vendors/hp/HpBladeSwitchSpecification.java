/*
 * Holds the one DeviceFamilySpecification for HP blade switches, built once at class
 * initialisation and returned to both blade switch drivers. It has only a base prompt, because
 * both enable and configure modes are off.
 */
package net.dravevan.core.drivers.vendors.hp;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.HpBladeSwitchPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class HpBladeSwitchSpecification {

    /**
     * Built on a throwaway instance because build is an instance method.
     */
    private static final DeviceFamilySpecification instance = new HpBladeSwitchSpecification().build();

    private DeviceFamilySpecification build() {
        // The remover deletes the "Press q to quit, any other key to continue" prompt plus exactly
        // 42 trailing spaces. It does not consume a newline.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.HP_BLADE_SWITCH)
                .basePrompt(new HpBladeSwitchPrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("Press q to quit, any other key to continue {42}").replaceWith("").build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
