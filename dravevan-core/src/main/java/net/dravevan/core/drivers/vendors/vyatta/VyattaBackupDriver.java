package net.dravevan.core.drivers.vendors.vyatta;

import java.io.IOException;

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

/**
 * Backup driver for Vyatta devices. It picks its backup command at run time in backupRetrievalHook
 * instead of using a fixed command from backupConfiguration.
 */
public class VyattaBackupDriver extends ConfigurableCliBackupDriver {

    private static final Logger log = LoggerFactory.getLogger(VyattaBackupDriver.class);

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = VyattaSpecification.getInstance();

    @Override
    protected Logger logger() {
        return log;
    }

    @Override
    protected DeviceFamilySpecification deviceSpecification() {
        return DEVICE_SPECIFICATION;
    }

    @Override
    protected BackupConfiguration backupConfiguration() {
        // No command is set here because backupRetrievalHook sends its own commands.
        return BackupConfiguration.builder().build();
    }

    /**
     * Execute and read the response of a backup command. This is used to retrieve the raw backup output from a device
     * (raw, unfiltered).
     *
     * @param expect           active {@link Expect} session
     * @param prb              {@link DevicePromptRegexBuilder} of the device
     * @param ph               {@link PagingHandler} used to read the command output
     * @param maxBackupTimeout maximum time allowed for the backup
     * @param device           {@link DiscoveredDeviceInfo} that is being currently connected and backed-up
     * @return {@link String} containing the raw response from the device
     * @throws IOException if there was an error reading or writing from the {@link Expect} session
     */
    @Override
    protected String backupRetrievalHook(
            final Expect expect,
            final DevicePromptRegexBuilder prb,
            final PagingHandler ph,
            final int maxBackupTimeout,
            final DiscoveredDeviceInfo device) throws IOException {

        // Only UnsupportedCommandException causes the fallback. IOException and any other failure
        // propagate to the caller. Both commands get the same paging suffix so the PagingHandler
        // can read through paged output.
        try {
            // try the command-style output first
            expect.sendLine("show configuration commands" + DEVICE_SPECIFICATION.getOutputPagingSuffix());

            return ph.getOutput().getData();
        } catch (UnsupportedCommandException ignored) {
            // fall back to plain configuration output if the command is not supported
            expect.sendLine("show configuration" + DEVICE_SPECIFICATION.getOutputPagingSuffix());

            return ph.getOutput().getData();
        }
    }

    @Override
    protected FormattingConfiguration formattingConfiguration() {
        // The first line of the retrieved output is dropped during formatting.
        return FormattingConfiguration.builder().stripFirstLine(true).build();
    }

    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Always throws, so this family never offers a stripped backup.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
