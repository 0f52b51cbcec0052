/*
 * Backs up a Netonix switch over the CLI by giving the inherited backup driver its device
 * specification, the command to run, formatting rules and a pre-format hook. The hook takes the
 * raw output, normalises line endings and splices out each " --More--" pager marker, putting back
 * indentation taken from the line that follows it. Sensitive-data stripping is not offered: every
 * call ends in an exception.
 */
package net.dravevan.core.drivers.vendors.netonix;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetonixSwitchBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(NetonixSwitchBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return NetonixSwitchSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // The configuration is read with "show config", and the flag marks that command as needing
        // enable mode.
        return BackupConfiguration.builder()
                .command("show config")
                .requiresEnable(true)
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The only pattern given is a literal opening brace, so stripping is keyed to the first
        // '{' in the output.
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile("\\{"))
                .build();
    }

    @Override
    protected String preFormatHook(String backup) {

        // normalize line endings
        backup = CliOutputFormatter.normalizeLineEndings(backup);

        final String PAGINATION = " --More--";
        final String INDENT = "\u0020\u0020\u0020";

        int paginationIndex;
        while ((paginationIndex = backup.indexOf(PAGINATION)) != -1) {
            // scan to the following line beginning
            int nextIndentStartIndex = backup.indexOf('\n', paginationIndex) + 1;

            // Counting starts at the first character after the newline that ends the marker's line
            // and stops at the first non-space.
            int nextIndentEndIndex = nextIndentStartIndex;
            // scan the rest of indentation
            while (backup.charAt(nextIndentEndIndex) == ' ') {
                nextIndentEndIndex++;
            }

            // store the indentation for future replace
            String foundIndent = backup.substring(nextIndentStartIndex, nextIndentEndIndex);

            // check the following line if it is the end of a section
            if (backup.charAt(nextIndentEndIndex) == '}') {
                // A closing brace on the next line gets three more spaces; for example, four
                // leading spaces and then '}' give a seven-space replacement.
                foundIndent += INDENT;
            }

            // check the previous line if it is the beginning of a section
            if (backup.charAt(nextIndentStartIndex - 2) == '{') {
                // Two before the next line start is the last character before the newline; if that
                // is '{', three spaces are taken off the replacement.
                foundIndent = foundIndent.substring(INDENT.length());
            }

            // The pattern also consumes any spaces after the marker. Each pass rewrites the first
            // remaining marker, so the loop ends once none is left.
            backup = backup.replaceFirst(" --More-- *", foundIndent);
        }

        return backup;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
