/*
 * Backs up Cambium ePMP devices by running config show dump without enable mode, using the shared
 * ePMP specification. backupInspectHook raises an IOException when the output shows a lock attempt
 * that failed. The formatting configuration drops the first line together with lock-attempt lines
 * and messages about failing to remove files under /tmp. Sensitive-data stripping is not offered.
 */
package net.dravevan.core.drivers.vendors.cambium;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;

@Slf4j
public class CambiumEpmpBackupDriver extends ConfigurableCliBackupDriver {

  /**
   * The .* stops at the end of the line, so a match covers only the rest of that line;
   * formattingConfiguration relies on this when it appends a newline to delete the whole line.
   */
  private static final Pattern TRYING_LOCK_REGEX = Pattern.compile(
      "[Tt]ry(?:ing)? to(?: get)?(?: a)? lock.*");

  private static final Pattern FAILED_LOCK_REGEX = Pattern.compile(
      "(?:[Cc]an.?t|[Cc]an not)(?: get)?(?: a)? lock.*");

  /**
   * The single . before the escaped slash takes any one character, e.g. the quote in rm: can't
   * remove '/tmp/x'.
   */
  private static final Pattern RM_FAILED_REGEX = Pattern.compile(
      "rm: (?:can ?not|can't|failed to) remove .\\/tmp\\/.+");

  @Override
  protected Logger logger() {
    return log;
  }

  @Override
  protected DeviceFamilySpecification deviceSpecification() {
    return CambiumEpmpSpecification.getInstance();
  }

  @Override
  protected BackupConfiguration backupConfiguration() {
    return BackupConfiguration.builder()
        .command("config show dump")
        .build();
  }

  @Override
  protected void backupInspectHook(String output) throws IOException {
    // The two matchers search independently, so the lines may appear in either order. Output with
    // only a trying-to-lock line passes here and is left for the formatter to remove.
    final Matcher tryingLock = TRYING_LOCK_REGEX.matcher(output);
    final Matcher failedLock = FAILED_LOCK_REGEX.matcher(output);
    if (tryingLock.find() && failedLock.find()) {
      throw new IOException(
          "Device responded with 'Failed to get lock', probably under heavy load");
    }
  }

  @Override
  protected FormattingConfiguration formattingConfiguration() {
    return FormattingConfiguration.builder()
        .stripFirstLine(true)
        .findRegex(Pattern.compile(TRYING_LOCK_REGEX.pattern() + "\\n"))
        .replaceWith("")
        .findRegex(Pattern.compile(RM_FAILED_REGEX.pattern() + "\\n?"))
        .replaceWith("")
        .build();
  }

  @Override
  public String stripSensitiveData(String rawBackup)
      throws UnsupportedSensitiveDataStrippingException {
    // Throws for every input.
    throw new UnsupportedSensitiveDataStrippingException();
  }

}
