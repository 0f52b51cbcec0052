package net.dravevan.core.drivers.cli;

import java.util.Set;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import software.pritanor.core_api.shared.DeviceType;

/**
 * <p>This interface is the basis for all CLI drivers downloading backup data.</p>
 */
public interface CliBackupDriver {

    /**
     * Returns the list of device types that this driver is capable of retrieving backups from.
     * @return all compatible device types
     */
    Set<DeviceType> getCompatibleDeviceTypes();

    TextBackupResult backup(Expect expect, int maxBackupTimeout, DiscoveredDeviceInfo device, String initialData);

    /**
     * Applies all formatting to backup that the generalized formatting capabilities have to offer based on the configuration
     * provided.
     *
     * @param rawBackup raw, unaltered backup text
     * @param device discovered device that this backup came from
     * @return formatted backup
     */
    String formatBackup(String rawBackup, DiscoveredDeviceInfo device);

    String stripSensitiveData(String backup) throws UnsupportedSensitiveDataStrippingException;

}
