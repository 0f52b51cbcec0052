/*
 * Supplies ProCurve settings to ConfigurableCliBackupDriver: the shared ProCurve family
 * specification, show running-config run from enable mode, and a formatting rule keyed on a
 * semicolon. Sensitive-data stripping is not offered for this family.
 */
package net.dravevan.core.drivers.vendors.procurve;

import java.util.regex.Pattern;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.ConfigurableCliBackupDriver;
import net.dravevan.core.drivers.cli.configurations.BackupConfiguration;
import net.dravevan.core.drivers.cli.configurations.FormattingConfiguration;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProcurveBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(ProcurveBackupDriver.class);

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return ProcurveSpecification.getInstance();
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // Unlike the Planet driver, only enable mode is requested here, so configure mode is not
        // entered before the command is sent.
        return BackupConfiguration.builder()
                .requiresEnable(true)
                .command("show running-config")
                .build();
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        return FormattingConfiguration.builder()
                .stripUpTo(Pattern.compile(";"))
                .build();
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, for any input, so callers must handle the exception rather than expect a
        // stripped backup.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
