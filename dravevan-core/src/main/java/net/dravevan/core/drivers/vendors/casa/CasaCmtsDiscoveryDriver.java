package net.dravevan.core.drivers.vendors.casa;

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
public class CasaCmtsDiscoveryDriver extends ConfigurableCliDiscoveryDriver {

  /**
   * Presence of this pattern must be in the output of the "show version" command
   */
  private static final Pattern PHASE2_CHECKER = Pattern.compile("(?im)CASA( |$)");
  /**
   * Model is matched from the following line "Product:			CCAP, Ruckus R-CCAP-X" of "show system" command
   */
  private static final Pattern PHASE2_MATCHER = Pattern.compile("Product:\\h+(.+?)[, ]");

  @Override
  protected Logger logger() {
    return log;
  }

  @Override
  protected DeviceFamilySpecification deviceSpecification() {
    return CasaCmtsSpecification.getInstance();
  }

  /**
   * Phase 1 has no banner regex, so it depends on the prompt alone.
   */
  @Override
  protected Phase1Configuration phase1Configuration() {
    // only the prompt is checked in phase 1
    return Phase1Configuration.builder()
        .checkPrompt(true)
        .promptPotential(10)
        .build();
  }

  @Override
  protected Phase2Configuration phase2Configuration() {
    /*
     * Typical output of "show version":
     *  Description: CASA HW V2.0
     *
     * Typical output of "show system":
     *  Product:			CCAP, Ruckus R-CCAP-X
     */
    return Phase2Configuration.builder()
        .p2check(Phase2Configuration.P2Check.find("show version", PHASE2_CHECKER))
        .p2check(Phase2Configuration.P2Check.match("show system", Matchers.regexp(PHASE2_MATCHER), 30))
        .build();
  }

  @Override
  protected ResultBuilder resultBuilder() {
    return new SimpleResultBuilder(DeviceVendor.CASA, DeviceType.CASA_CMTS);
  }

}
