/*
 * Identifies Ciena SAOS devices in two phases. Phase 1 checks the prompt and, optionally, a login
 * banner. Phase 2 runs chassis show, reads the platform name from its table and also looks for the
 * text platform capabilities. Matches are reported as vendor CIENA with type CIENA_SAOS.
 */
package net.dravevan.core.drivers.vendors.ciena;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.drivers.cli.ConfigurableCliDiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.configurations.Phase2Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public final class CienaSaosDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

  /**
   * The (?i) at the start covers both branches: Ciena(R) SAOS   Version R18.3.1 matches the first,
   * and any line with SAOS followed later by software matches the second.
   */
  private static final Pattern PHASE1_REGEX = Pattern.compile("(?i)Ciena.+SAOS|SAOS.+software");

  private static final Pattern PHASE2_REGEX = Pattern.compile("(?i)platform capabilities");

  @Override
  protected Logger logger() {
    return log;
  }

  @Override
  protected DeviceFamilySpecification deviceSpecification() {
    return CienaSaosSpecification.getInstance();
  }

  @Override
  protected Phase1Configuration phase1Configuration() {
    /*
     * Typical output:
     *  ****************************************************
     *  Ciena(R) SAOS   Version R18.3.1
     */
    return Phase1Configuration.builder()
        .checkPrompt(true)
        .promptPotential(10)
        .optionalRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
        .build();
  }

  @Override
  protected Phase2Configuration phase2Configuration() {
    // The regexp lazily captures the cell after Platform Name up to the spaces before the closing
    // bar, so the cell needs at least one trailing space. For example, | Platform Name | X1 |
    // gives X1, and PHASE2_REGEX is passed alongside as the find pattern.
    return Phase2Configuration.builder()
        .p2check(Phase2Configuration.P2Check.matchAndFind(
            "chassis show",
            Matchers.regexp("(?i)\\|\\h+Platform Name\\h+\\|\\h+(.+?)\\h+\\|"),
            20,
            PHASE2_REGEX))
        .build();
  }

  @Override
  protected ResultBuilder resultBuilder() {
    return new SimpleResultBuilder(DeviceVendor.CIENA, DeviceType.CIENA_SAOS);
  }

}
