package net.dravevan.core.drivers.vendors.nomadix;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.NomadixAgBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * {@link DeviceFamilySpecification} for Nomadix AG series access gateways
 *
 */
public final class NomadixAgSpecification {

    /**
     * Built once when the class loads. Both Nomadix drivers share this one instance.
     */
    private static final DeviceFamilySpecification instance = new NomadixAgSpecification().build();

    private DeviceFamilySpecification build() {
        // There is no enable or configure mode, so every command runs from the base prompt. Pages
        // advance with a bare carriage return. The remover accepts two to four leading dashes and
        // an optional "<SP>" clause. It removes the newlines on both sides of the marker along
        // with the marker itself.
        return DeviceFamilySpecification
                .builder()
                .compatibleDevice(DeviceType.NOMADIX_AG)

                .basePrompt(new NomadixAgBasePrompt())

                .supportsEnableMode(false)
                .supportsConfigureMode(false)

                .usesPagination(CliPagingUsed.YES)
                .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
                .nextPageCommand("\r")
                .paginationRemover(PaginationRemover
                        .builder()
                        // --- Enter <CR> to continue, <SP> to continue without pausing, <ESC> to abort ---
                        .paginationRegex("\\n-{2,4} Enter <CR> to continue, (?:<SP> to continue without pausing, )?<ESC> to abort -{2,4}\\n")
                        .replaceWith("")
                        .build()
                )

                .build();
    }

    /**
     * Obtain singleton instance
     *
     * @return singleton {@link DeviceFamilySpecification} instance for Nomadix AG series access gateways
     */
    public static DeviceFamilySpecification getInstance() {
        return instance;
    }

}
