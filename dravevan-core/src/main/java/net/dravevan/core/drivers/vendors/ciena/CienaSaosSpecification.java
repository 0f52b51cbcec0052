/*
 * Builds one shared DeviceFamilySpecification for Ciena SAOS, using CienaPrompt without enable or
 * configure modes and the generic more prompt to detect pagination.
 */
package net.dravevan.core.drivers.vendors.ciena;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.CienaPrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CienaSaosSpecification {

  private static final DeviceFamilySpecification instance = new CienaSaosSpecification().build();

  private DeviceFamilySpecification build() {
    // The remover deletes a dashed More marker, its trailing spaces and newline, plus the
    // following blank line: --More-- \n  \n is removed, but --More--\n with no space is not.
    return DeviceFamilySpecification.builder()
        .compatibleDevice(DeviceType.CIENA_SAOS)
        .supportsEnableMode(false)
        .supportsConfigureMode(false)
        .basePrompt(new CienaPrompt())
        .usesPagination(CliPagingUsed.YES)
        .paginationRegex(CliConstants.GENERIC_MORE_REGEX)
        .paginationRemover(PaginationRemover.builder().paginationRegex("-+More-+ +\\n *\\n").replaceWith("").build())
        .build();
  }

  public static DeviceFamilySpecification getInstance() {
    return instance;
  }

}
