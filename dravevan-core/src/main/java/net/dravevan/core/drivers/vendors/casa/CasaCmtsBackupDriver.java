/*
 * Backs up Casa CMTS devices by running show running-config in enable mode and dropping the first
 * line of the output. The family specification comes from CasaCmtsSpecification, and
 * sensitive-data stripping always throws.
 */
package net.dravevan.core.drivers.vendors.casa;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

/**
 * Backup driver for Casa CCAP
 *
 */
@Slf4j
public class CasaCmtsBackupDriver extends ConfigurableCliBackupDriver {

  @Override
  protected Logger logger() {
    return log;
  }

  @Override
  protected DeviceFamilySpecification deviceSpecification() {
    return CasaCmtsSpecification.getInstance();
  }

  @Override
  protected BackupConfiguration backupConfiguration() {
    return BackupConfiguration
        .builder()
        .requiresEnable(true)
        .command("show running-config")
        .build();
  }

  @Override
  protected FormattingConfiguration formattingConfiguration() {
    // Only the first line is stripped; no find and replace pairs are configured for this device.
    return FormattingConfiguration.builder()
        .stripFirstLine(true)
        .build();
  }

  @Override
  public String stripSensitiveData(String rawBackup)
      throws UnsupportedSensitiveDataStrippingException {
    throw new UnsupportedSensitiveDataStrippingException();
  }

}
