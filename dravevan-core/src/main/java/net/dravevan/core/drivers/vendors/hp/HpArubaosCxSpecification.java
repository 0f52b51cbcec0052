/*
 * Holds the one DeviceFamilySpecification for ArubaOS-CX switches, built once at class
 * initialisation and returned by getInstance. It also wires in a hook that runs after each switch
 * to enable mode and sets the CLI page height, so paged output is broken up at that size.
 */
package net.dravevan.core.drivers.vendors.hp;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class HpArubaosCxSpecification {

    /**
     * Created by the static initialiser. Instance fields such as the hook are assigned by the
     * constructor, so they are set before build reads them.
     */
    private static final DeviceFamilySpecification instance = new HpArubaosCxSpecification().build();

    /**
     * A compile-time constant, so the hook sees 100 even though instance is initialised above it.
     */
    private static final int PAGE_HEIGHT = 100;

    /**
     * Sends "page 100", then waits until the output ends with the generic enable prompt. The reply
     * to the page command is thus consumed before the next command is sent.
     */
    private DeviceFamilySpecification.ModeSwitchHook POST_ENABLE_BACKUP_HOOK = (expect, fullPromptRegex, device) -> {
        String promptRegex = new GenericEnablePrompt().getPromptRegex();
        expect.sendLine("page " + PAGE_HEIGHT);
        expect.expect(new TailingRegexp(promptRegex));
    };

    private DeviceFamilySpecification build() {
        // GENERIC_MORE_REGEX still detects pages. The remover deletes the newline before a "--
        // MORE --, next page: …, next line: …, quit" line, that line itself, and a following line
        // of exactly 63 spaces with its newline. The spaces around the dashes and before the comma
        // are each optional.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.ARUBA_OS_CX)
                .basePrompt(new GenericBasePrompt())
                .enabledPrompt(new GenericEnablePrompt())
                .configurePrompt(new GenericConfigurePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.GENERIC)
                .postEnableSwitchHook(POST_ENABLE_BACKUP_HOOK)
                .supportsConfigureMode(true)
                .configureCommand(DeviceConfigureCommand.GENERIC_TERMINAL)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("\\n ?-- ?MORE ?-- ?, next page: .+?, next line: .+?, quit.+\\n {63}\\n")
                        .replaceWith("").build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
