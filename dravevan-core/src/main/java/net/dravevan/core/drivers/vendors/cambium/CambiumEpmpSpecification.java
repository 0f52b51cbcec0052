package net.dravevan.core.drivers.vendors.cambium;

import net.dravevan.core.cli.prompts.base.GenericBasePrompt;
import net.dravevan.core.drivers.definitions.CliPagingUsed;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Holds one DeviceFamilySpecification, built at class load and shared by the ePMP backup and
 * discovery drivers.
 */
public final class CambiumEpmpSpecification {

  private static final DeviceFamilySpecification instance = new CambiumEpmpSpecification().build();

  /**
   * Called only from the static field initializer, so it runs once.
   */
  private DeviceFamilySpecification build() {
    return DeviceFamilySpecification.builder()
        // first up is the compatible device type, this needs to be a value from the enum, which
        // comes from the core though
        .compatibleDevice(DeviceType.CAMBIUM_EPMP)
        // ePMP does not support enable mode
        .supportsEnableMode(false)
        // ePMP does not support config mode
        .supportsConfigureMode(false)
        // the generic base prompt is used for this device
        .basePrompt(new GenericBasePrompt())
        // ePMP does not use pagination
        .usesPagination(CliPagingUsed.NO)
        // build / return the DeviceFamilySpecification from the builder
        .build();
  }

  /**
   * Returns the same instance on every call.
   */
  public static DeviceFamilySpecification getInstance() {
    return instance;
  }

}
