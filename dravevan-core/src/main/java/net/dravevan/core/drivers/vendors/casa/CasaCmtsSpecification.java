/*
 * Builds one shared DeviceFamilySpecification for Casa CMTS devices. It uses generic base, enable,
 * mode and configure prompts, supports enable and configure modes, and detects pagination by
 * either the generic more prompt or a bare colon at the end of the output.
 */
package net.dravevan.core.drivers.vendors.casa;

import java.util.regex.Pattern;

import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.constants.DeviceConfigureCommand;
import net.dravevan.core.cli.constants.DeviceEnableCommand;
import net.dravevan.core.cli.formatting.PaginationRemover;
import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.cli.prompts.configure.GenericConfigurePrompt;
import net.dravevan.core.cli.prompts.enable.GenericEnablePrompt;
import net.dravevan.core.cli.prompts.mode.GenericModePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

public final class CasaCmtsSpecification {

  /**
   * Only the text of the generic more pattern is reused, so any flags it was compiled with don't
   * carry over. The second branch turns multiline on for ^ and then off so that $ means end of
   * input: a ':' alone at the start of the last line matches.
   */
  private static final Pattern PAGINATION_REGEX = Pattern
      .compile(CliConstants.GENERIC_MORE_REGEX.pattern() + "|(?m)^(?-m):$");

  /**
   * Static fields initialise in textual order, so PAGINATION_REGEX must stay above this line;
   * moved below it, build() would read null.
   */
  private static final DeviceFamilySpecification instance = new CasaCmtsSpecification().build();

  private DeviceFamilySpecification build() {
    // The pagination remover deletes each line that is just ':' along with its newline, e.g.
    // a\n:\nb becomes a\nb.
    return DeviceFamilySpecification.builder()
        .compatibleDevice(DeviceType.CASA_CMTS)
        .basePrompt(new GenericBasePrompt())
        .enabledPrompt(new GenericEnablePrompt())
        .modePrompt(new GenericModePrompt())
        .configurePrompt(new GenericConfigurePrompt())
        .supportsEnableMode(true)
        .enableCommand(DeviceEnableCommand.GENERIC)
        .supportsConfigureMode(true)
        .configureCommand(DeviceConfigureCommand.CASA_CMTS)
        // configuring our pagination
        .usesPagination(CliPagingUsed.YES)
        .paginationRegex(PAGINATION_REGEX)
        .paginationRemover(PaginationRemover.builder()
            .paginationRegex("(?m)^(?-m):\\n")
            .replaceWith("")
            .build())
        // build / return the DeviceFamilySpecification from the builder
        .build();
  }

  public static DeviceFamilySpecification getInstance() {
    return instance;
  }

}
