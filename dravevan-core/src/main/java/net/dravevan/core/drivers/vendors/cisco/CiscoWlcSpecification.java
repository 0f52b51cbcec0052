/*
 * Describes how to drive a wireless LAN controller CLI. It uses a controller-specific base prompt,
 * has neither enable nor configure mode, and pages its output. The pagination remover deletes two
 * kinds of More prompts. The specification is built once and shared through getInstance.
 */
package net.dravevan.core.drivers.vendors.cisco;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.CiscoWlcBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CiscoWlcSpecification {
    /**
     * Built eagerly at class load and returned unchanged by every call to getInstance.
     */
    private static final DeviceFamilySpecification instance = new CiscoWlcSpecification().build();

    private DeviceFamilySpecification build() {
        // Because enable and configure are set to unsupported, no enable or configure prompts or
        // commands are given. Each remover pattern consumes the newline on both sides of the
        // prompt, so "a\n--More-- or (q)uit\nb" becomes "ab", joining the lines around it. The
        // second pattern allows any number of leading dashes before "More".
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(
                        DeviceType.CISCO_WLC
                )
                .basePrompt(
                        new CiscoWlcBasePrompt()
                )
                .supportsEnableMode(
                        false
                )
                .supportsConfigureMode(
                        false
                )
                .usesPagination(
                        CliPagingUsed.YES
                )
                .paginationRegex(
                        CliConstants.GENERIC_MORE_REGEX
                )
                .paginationRemover(
                        PaginationRemover.builder()
                                .paginationRegex(
                                        "\\n--More-- or \\(q\\)uit\\n"
                                )
                                .replaceWith(
                                        ""
                                )
                                .paginationRegex(
                                        "\\n-*More or \\(q\\)uit current module or <ctrl-z> to abort\\n"
                                )
                                .replaceWith(
                                        ""
                                )
                                .build()
                )
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        // Returns the shared specification that was built when the class loaded.
        return instance;
    }
}
