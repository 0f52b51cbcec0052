/*
 * Holds the one DeviceFamilySpecification for Harmonic NSG devices. It is built once when the
 * class initialises, and getInstance hands the same object to both Harmonic drivers, so they share
 * prompts, mode settings and pagination handling.
 */
package net.dravevan.core.drivers.vendors.harmonic;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.HarmonicBasePrompt;
import net.dravevan.core.cli.prompts.enable.HarmonicEnablePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class HarmonicSpecification {

    /**
     * Built on a throwaway instance because build is an instance method; the static initialiser
     * runs it once.
     */
    private static final DeviceFamilySpecification instance = new HarmonicSpecification().build();

    private DeviceFamilySpecification build() {
        // Enable mode is on with the Harmonic enable command; configure mode is off, so no
        // configure prompt is set. GENERIC_MORE_REGEX spots pages. In the remover, (?m) lets ^
        // anchor at a line start, then (?-m) turns multiline off again, so each whole "--More--"
        // line and its newline become an empty string.
        return DeviceFamilySpecification.builder()
                .compatibleDevice(DeviceType.HARMONIC_NSG)
                .basePrompt(new HarmonicBasePrompt())
                .enabledPrompt(new HarmonicEnablePrompt())
                .supportsEnableMode(true)
                .enableCommand(DeviceEnableCommand.HARMONIC)
                .supportsConfigureMode(false)
                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .paginationRemover(PaginationRemover.builder()
                        .paginationRegex("(?m)^(?-m)--More--\\n")
                        .replaceWith("").build())
                .build();
    }

    public static DeviceFamilySpecification getInstance() {
        return instance;
    }
}
