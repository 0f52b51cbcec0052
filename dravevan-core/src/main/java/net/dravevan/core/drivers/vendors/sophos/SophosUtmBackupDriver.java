/*
 * Downloads a Sophos UTM configuration backup over an expect session and turns it into text.
 * backup waits for the shell prompt, runs backup.plx piped through fold and less, collects the
 * output through a PagingHandler, then rejoins the lines that fold cut at wrapLimit columns.
 * formatBackup works on that result afterwards, dropping pager status lines and anything before
 * the first '{'. The wrapLimit given to the constructor is both the fold width and the length that
 * marks a line as cut, so the two always agree.
 */
package net.dravevan.core.drivers.vendors.sophos;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.ErrorLog;

public class SophosUtmBackupDriver implements CliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(SophosUtmBackupDriver.class);
    /**
     * Shared singleton that supplies the compatible device types, the base prompt and the paging
     * limit used below.
     */
    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = SophosUtmSpecification.getInstance();
    private final int wrapLimit;

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        return DEVICE_SPECIFICATION.getCompatibleDeviceTypes();
    }

    @Override
    public TextBackupResult backup(Expect expect, int maxBackupTimeout, DiscoveredDeviceInfo device, String initialData) {
        final String promptRegex = DEVICE_SPECIFICATION.getBasePrompt().getPromptRegex();

        try {
            // ready prompt
            expect.sendLine();
            // An empty line makes the device print a fresh prompt; waiting for it at the end of
            // the buffer makes sure the shell is idle before the backup command is typed.
            expect.expect(new TailingRegexp(promptRegex));

            log.debug("Got device prompt on '{}'", device.getAddress());
            PagingHandler ph = PagingHandler
                    .builder()
                    .expect(expect)
                    .promptRegex(promptRegex)
                    .paginationRegex(Pattern.compile("lines \\d+-\\d+"))
                    .pagingLimit(DEVICE_SPECIFICATION.getPagingLimit())
                    .build();

            // fold -w cuts every line longer than wrapLimit into pieces of exactly wrapLimit
            // characters, and less -E exits at end of file, so the prompt comes back on its own.
            expect.sendLine("backup.plx -p | fold -w " + wrapLimit + " | less -EQ");

            String backupString = ph.getOutput().getData();

            log.trace("Fixing line breaks in the backup string");
            // String.split drops trailing empty strings, so blank lines at the very end do not
            // reach the loop.
            String[] backupStringArray = backupString.split("(?:\\r\\n|\\n|\\r)"); // ensure there are no \r or \n present in this string
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < backupStringArray.length; i++) {
                String thisLine = backupStringArray[i];
                boolean wasLineWrapped = false;

                sb.append(thisLine);

                // Example with wrapLimit 80: an 80-character line followed by a line that does not
                // start with four spaces is taken as a fold cut, so no separator is added and the
                // next piece continues it; if the next line starts with four spaces and has other
                // text, it is kept as a line of its own.
                if (thisLine.length() >= wrapLimit) {
                    String nextLine;

                    // The last element has no successor; the out-of-range index is caught and
                    // treated as null, so the final line always ends with a separator.
                    try {
                        nextLine = backupStringArray[i + 1];
                    } catch (ArrayIndexOutOfBoundsException ignored) {
                        nextLine = null;
                    }

                    if (nextLine != null) {
                        boolean isNextLineUnique = nextLine.startsWith("    ") && !nextLine.trim().isEmpty();

                        if (!isNextLineUnique) {
                            wasLineWrapped = true;
                        }
                    }
                }

                if (!wasLineWrapped) {
                    // Separators come from System.lineSeparator, so the output's line endings
                    // follow the host platform, not the device.
                    sb.append(System.lineSeparator());
                }
            }

            return TextBackupResult
                    .builder()
                    .backup(sb.toString())
                    .build();
        } catch (IOException e) {
            log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            return TextBackupResult.builder().unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR).build();
        }
    }

    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo device) {
        // strip pagination marks
        log.trace("Stripping pagination marks from the backup.");
        // Removes each whole line containing 'lines N-M ' followed by a line ending, which is how
        // pager status lines appear in the captured text.
        String backup = rawBackup.replaceAll("(?m)^.*lines \\d+-\\d+ (?:\\r\\n|\\n|\\r)", "");

        // Precondition: the backup contains '{'; otherwise indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        backup = backup.substring(backup.indexOf('{'));      // get rid of potential whitespaces at the start of the backup
        backup = CliOutputFormatter.trimEmptyLines(backup); // get rid of potential empty lines from the end of the backup

        return backup;
    }

    /**
     * Always throws, so callers must treat stripping as unsupported for this device family.
     */
    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }

    public SophosUtmBackupDriver(int wrapLimit) {
        this.wrapLimit = wrapLimit;
    }
}
