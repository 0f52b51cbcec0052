/*
 * Backs up Turris devices by reading the contents of /etc/config over an open CLI session, not by
 * running a single show command. It uses the base prompt of the shared Turris specification to
 * sync with the shell and collects the directory through LinuxHelper. Formatting returns the text
 * unchanged, and an IOException becomes an error result rather than an exception.
 */
package net.dravevan.core.drivers.vendors.turris;

import java.io.IOException;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.cli.util.LinuxHelper;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.ErrorLog;

@Slf4j
public class TurrisLinuxBackupDriver implements CliBackupDriver {

    private static final DeviceFamilySpecification DEVICE_SPECIFICATION = TurrisLinuxSpecification.getInstance();

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        return DEVICE_SPECIFICATION.getCompatibleDeviceTypes();
    }

    @Override
    public TextBackupResult backup(final Expect expect, final int maxBackupTimeout, final DiscoveredDeviceInfo device, final String initialData) {
        String prompt = DEVICE_SPECIFICATION.getBasePrompt().getPromptRegex();
        try {
            // An empty line makes the shell print a fresh prompt, so the expect that follows
            // confirms the shell is ready before the directory is read.
            expect.sendLine();
            expect.expect(new TailingRegexp(prompt));
            log.debug("Got device prompt on '{}'", device.getAddress());

            String backup = LinuxHelper.getDirectoryContents("/etc/config", expect, prompt);
            return TextBackupResult.builder().backup(backup).build();
        } catch (IOException e) {
            log.warn("Unable to download backup from '{}' - '{}'!", device.getAddress(), e.getMessage());
            // Callers receive a TextBackupResult that carries DEVICE_INTERACTION_ERROR in place of
            // an exception.
            return TextBackupResult.builder().unexpectedError(ErrorLog.DEVICE_INTERACTION_ERROR).build();
        }
    }

    @Override
    public String formatBackup(final String rawBackup, final DiscoveredDeviceInfo device) {
        return rawBackup;
    }

    @Override
    public String stripSensitiveData(final String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
