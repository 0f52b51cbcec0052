/*
 * Builds, once, the DeviceFamilySpecification used by the OmniSwitch backup and discovery drivers.
 * It sets the OmniSwitch prompt, no enable or configure mode, and paginated output. It also adds a
 * hook that asks the device whether paging is enabled.
 */
package net.dravevan.core.drivers.vendors.alcatel;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.OmniswitchBasePrompt;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class OmniswitchSpecification {

    private static final DeviceFamilySpecification instance = new OmniswitchSpecification().build();
    /**
     * This is an instance field assigned during construction, so it is already set when build runs
     * on the new object in the static initializer. The hook sends show more and takes the first
     * "More " or "more " text up to the end of its line. It waits for the prompt so later commands
     * don't read this output. It returns true when that line contains enable, Enable, enabled or
     * Enabled, as in "More mode: enabled".
     */
    private DeviceFamilySpecification.PagingDetectionHook PAGING_DETECTION_HOOK = (expect, fullPromptRegex, device) -> {
        expect.sendLine("show more");
        Result r = expect.expect(Matchers.regexp("[Mm]ore .+"));
        expect.expect(new TailingRegexp(fullPromptRegex));
        return r.group(0).matches(".*[Ee]nabled?.*");
    };

    private DeviceFamilySpecification build() {
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.ALCATEL_OMNISWITCH)

                .basePrompt(new OmniswitchBasePrompt())
                .supportsEnableMode(false)
                .supportsConfigureMode(false)

                .pagingDetectionHook(PAGING_DETECTION_HOOK)

                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("More\\?? .+?screen.+line.+quit.+(?:\\r\\n|\\n|\\r) {25,75}(?:\\r\\n|\\n|\\r)")
                        .replaceWith("")
                        .build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
