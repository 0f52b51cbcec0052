/*
 * Backup driver for the DRAYTEK_VIGOR device type that does no CLI backup. backup reports the
 * operation as unsupported by the device, and sensitive-data stripping always throws.
 */
package net.dravevan.core.drivers.vendors.draytek;

import java.util.Collections;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.Expect;
import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.util.backup.TextBackupResult;
import net.dravevan.core.util.device.DiscoveredDeviceInfo;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.ErrorLog;

@Slf4j
public class DraytekVigorBackupDriver implements CliBackupDriver {

    @Override
    public Set<DeviceType> getCompatibleDeviceTypes() {
        // The returned set holds a single entry, DRAYTEK_VIGOR, and Collections.singleton makes it
        // immutable.
        return Collections.singleton(DeviceType.DRAYTEK_VIGOR);
    }

    @Override
    public TextBackupResult backup(Expect expectInstance, int backupTimeout, DiscoveredDeviceInfo deviceInfo, String enableUsed) {
        // The expect session, timeout, device info and enable string are ignored, and the result
        // carries only the OPERATION_UNSUPPORTED_BY_DEVICE error.
        return TextBackupResult.builder().unexpectedError(ErrorLog.OPERATION_UNSUPPORTED_BY_DEVICE).build();
    }

    @Override
    public String formatBackup(String rawBackup, DiscoveredDeviceInfo deviceInfo) {
        return null;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        // Callers must catch UnsupportedSensitiveDataStrippingException, because no stripped
        // string is ever returned.
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
