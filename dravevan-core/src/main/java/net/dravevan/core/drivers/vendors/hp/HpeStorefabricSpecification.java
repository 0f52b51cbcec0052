/*
 * Builds the single DeviceFamilySpecification shared by both Storefabric drivers. It declares
 * Mlnxos prompts for base, enable, mode and configure states, the generic enable command, the
 * generic "configure terminal" command, and pagination. Pagination is detected by the generic
 * more-prompt regex, and a remover deletes the pager status lines it leaves in the output.
 */
package net.dravevan.core.drivers.vendors.hp;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.MlnxosBasePrompt;
import net.dravevan.core.cli.prompts.configure.MlnxosConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.MlnxosEnablePrompt;
import net.dravevan.core.cli.prompts.mode.MlnxosModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/*
 * The specification covers Mellanox based switch models.
 * Dravevan labels the devices from HP Storefabric family as HPE Storefabric instead.
 */
final public class HpeStorefabricSpecification {

    /**
     * Built eagerly during class initialisation, so every getInstance call returns this same
     * object.
     */
    private static final DeviceFamilySpecification instance = new HpeStorefabricSpecification().build();

    /**
     * Called only on a throwaway instance by the static initialiser, and holds no state of its
     * own.
     */
    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.HPE_STOREFABRIC)
                .basePrompt(new MlnxosBasePrompt())
                .enabledPrompt(new MlnxosEnablePrompt())
                .modePrompt(new MlnxosModePrompt())
                .configurePrompt(new MlnxosConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("(?m)^(?-m)lines \\d+-\\d+(?:\\/\\d+ \\(END\\))? ?\\n")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
