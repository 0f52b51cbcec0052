/*
 * Recognises Cambium ePMP devices in a single phase that checks the prompt and requires a banner
 * line match, and reports vendor CAMBIUM with type CAMBIUM_EPMP using the shared ePMP
 * specification.
 */
package net.dravevan.core.drivers.vendors.cambium;

import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.drivers.cli.ConfigurableCliP1DiscoveryDriver;
import net.dravevan.core.drivers.cli.configurations.Phase1Configuration;
import net.dravevan.core.drivers.cli.result.ResultBuilder;
import net.dravevan.core.drivers.cli.result.SimpleResultBuilder;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Slf4j
public class CambiumEpmpDiscoveryDriver extends ConfigurableCliP1DiscoveryDriver {

  /**
   * Needs a run of asterisks, some text, then ePMP; the lazy group stops at the first following
   * space, so the line ** Welcome to ePMP1000 unit captures ePMP1000.
   */
  private static final Pattern PHASE1_REGEX = Pattern.compile("\\*+.+(ePMP.+?) .+");

  @Override
  protected Logger logger() {
    return log;
  }

  @Override
  protected DeviceFamilySpecification deviceSpecification() {
    return CambiumEpmpSpecification.getInstance();
  }

  @Override
  protected Phase1Configuration phase1Configuration() {
    return Phase1Configuration.builder()
        .checkPrompt(true)
        .promptPotential(10)
        .requiredRegex(Phase1Configuration.P1RegexCheck.find(PHASE1_REGEX, 30))
        .build();
  }

  @Override
  protected ResultBuilder resultBuilder() {
    return new SimpleResultBuilder(DeviceVendor.CAMBIUM, DeviceType.CAMBIUM_EPMP);
  }

}
