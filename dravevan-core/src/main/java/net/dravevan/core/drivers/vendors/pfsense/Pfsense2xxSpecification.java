/*
 * Builds the pfSense 2.x device description once: a pfSense prompt, no enable or configure mode,
 * no paging, and a menu handler that leaves the console menu for a shell.
 */
package net.dravevan.core.drivers.vendors.pfsense;

import net.dravevan.core.cli.menu.registry.Pfsense2xxMenu;
import net.dravevan.core.cli.prompts.base.PfsensePrompt;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class Pfsense2xxSpecification {

    private static final DeviceFamilySpecification instance;

    static {
        instance = new Pfsense2xxSpecification().build();
    }

    /**
     * When the menu data matches the pfSense menu pattern, sends '8' (the option the discovery
     * banner labels Shell) and waits for the base prompt. It reads instance when it runs, not when
     * it is built, so it relies on static initialisation having finished, which holds for any call
     * made after getInstance.
     */
    private DeviceFamilySpecification.MenuHandler menuHandler = (expect, menuData) -> {
        if (new Pfsense2xxMenu().getMenuPattern().matcher(menuData).find()) {
            expect.sendLine("8");
            expect.expect(new TailingRegexp(Pfsense2xxSpecification.instance.getBasePrompt().getPromptRegex()));
        }
    };

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.PFSENSE_2)
                .menuHandler(menuHandler)
                .basePrompt(new PfsensePrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.NO)
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
