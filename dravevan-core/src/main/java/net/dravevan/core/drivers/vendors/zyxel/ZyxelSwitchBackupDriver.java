/*
 * Backs up a switch's configuration over a CLI session by filling in the hooks of the configurable
 * backup driver. It asks for enable mode, sends the show command, and fails on output that carries
 * the device's refusal message. It then trims the text to begin at the configuration header.
 * Prompts and paging come from the ZyxelSwitchSpecification singleton, which the discovery driver
 * also uses.
 */
package net.dravevan.core.drivers.vendors.zyxel;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.prompt.DevicePromptRegexBuilder;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZyxelSwitchBackupDriver extends ConfigurableCliBackupDriver {

  private static final Logger log = LoggerFactory.getLogger(ZyxelSwitchBackupDriver.class);

  @Override
  protected Logger logger() {
    return log;
  }

  @Override
  protected DeviceFamilySpecification deviceSpecification() {
    return ZyxelSwitchSpecification.getInstance();
  }

  @Override
  protected BackupConfiguration backupConfiguration() {
    return BackupConfiguration.builder()
        .requiresEnable(true)
        .build();
  }

  @Override
  protected String backupRetrievalHook(
      Expect expect,
      DevicePromptRegexBuilder prb,
      PagingHandler ph,
      int maxBackupTimeout,
      DiscoveredDeviceInfo device) throws IOException {

    // The paged form of the command is tried first. If sending it or reading its output throws
    // UnsupportedCommandException, control falls through to the plain command below, so the plain
    // form is used only when the paged one is refused.
    try {
      expect.sendLine("show running-config page");
      return ph.getOutput().getData();
    } catch (UnsupportedCommandException ignored) {
    }

    expect.sendLine("show running-config");
    return ph.getOutput().getData();
  }

  @Override
  protected void backupInspectHook(String output) throws IOException {
    // The match is case-insensitive and unanchored, so a line such as 'Showing configuration not
    // possible now' anywhere in the output fails the backup with an IOException.
    Matcher showFailed = Pattern.compile("(?i)show.+configuration.+not possible")
        .matcher(output);

    if (showFailed.find()) {
      throw new IOException("Device responded with 'Showing configuration not possible now' - failing backup");
    }
  }

  @Override
  protected FormattingConfiguration formattingConfiguration() {
    return FormattingConfiguration.builder()
        .stripUpTo(Pattern.compile("Current configuration:"))
        .findRegex(Pattern.compile("Current configuration.+"))
        .replaceWith("")
        .build();
  }

  /**
   * Stripping is not offered here, so CliBackupServiceImpl answers every request that asks for
   * stripping with a stripping error and no backup.
   */
  @Override
  public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
    throw new UnsupportedSensitiveDataStrippingException();
  }
}
