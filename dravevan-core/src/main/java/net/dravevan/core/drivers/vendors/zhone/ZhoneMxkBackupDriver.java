/*
 * Supplies the backup driver for this device family. The inherited CLI backup flow takes the
 * shared family specification, the dump command with a longer retrieval timeout, and the
 * formatting settings from this class. preFormatHook deletes one fixed hint phrase from the
 * leading lines of the raw dump, and stripSensitiveData refuses every call.
 */
package net.dravevan.core.drivers.vendors.zhone;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZhoneMxkBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ZhoneMxkBackupDriver.class);

    /**
     * Passed as the backup retrieval timeout in backupConfiguration; the other backup drivers in
     * this document leave that setting at the builder default.
     */
    private static final int backupTimeout = 900_000;

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ZhoneMxkSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        return BackupConfiguration.builder()
                .backupRetrievalTimeout(backupTimeout)
                .command("dump console")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripFirstLine(true)
                .build();
    }

    @Override
    protected String preFormatHook(String backup) {
        // remove the abort hint, searching only within the leading lines of the dump
        int countNewline = 0;
        // Runs ten passes, each moving countNewline one past the next '\n'; with at least ten
        // newlines it ends just after the tenth, which is the start of the eleventh line.
        for (int i = 0; i <= 9; i++) {
            countNewline = backup.indexOf('\n', countNewline) + 1;
        }

        String leadString = backup.substring(0, countNewline);
        // Splitting here limits the replacement to the lead, so the same phrase appearing later in
        // the configuration body is kept.
        String trailString = backup.substring(countNewline);

        return leadString.replace("To Abort the operation enter Ctrl-C", "") + trailString;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
