/*
 * Backs up Ciena SAOS devices by running configuration show without enable mode and dropping the
 * first output line. The family specification comes from CienaSaosSpecification, and
 * sensitive-data stripping is not supported.
 */
package net.dravevan.core.drivers.vendors.ciena;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

/**
 * Backup driver for Ciena SAOS
 *
 */
@Slf4j
public final class CienaSaosBackupDriver extends ConfigurableCliBackupDriver {

  @Override
  protected Logger logger() {
    return log;
  }

  @Override
  protected DeviceFamilySpecification deviceSpecification() {
    return CienaSaosSpecification.getInstance();
  }

  @Override
  protected BackupConfiguration backupConfiguration() {
    // No requiresEnable call is made here, consistent with the SAOS specification declaring enable
    // mode unsupported.
    return BackupConfiguration
        .builder()
        .command("configuration show")
        .build();
  }

  @Override
  protected FormattingConfiguration formattingConfiguration() {
    return FormattingConfiguration.builder()
        .stripFirstLine(true)
        .build();
  }

  @Override
  public String stripSensitiveData(String rawBackup)
      throws UnsupportedSensitiveDataStrippingException {
    // Throws for any input, including null.
    throw new UnsupportedSensitiveDataStrippingException();
  }

}
