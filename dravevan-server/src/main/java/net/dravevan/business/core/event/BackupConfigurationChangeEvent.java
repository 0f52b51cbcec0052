/*
 * Event carrying the backup change containers of devices whose backup configuration changed; the
 * collection reference is stored as passed.
 */
package net.dravevan.business.core.event;

import java.util.Collection;

import net.dravevan.business.core.cache.BackupChangeContainer;
import net.dravevan.unsorted.event.DravevanEvent;

import org.springframework.util.Assert;

public class BackupConfigurationChangeEvent extends DravevanEvent {

    private final Collection<BackupChangeContainer> devicesWithChangedBackup;

    public BackupConfigurationChangeEvent(final Collection<BackupChangeContainer> devices) {
        // Spring's Assert.notEmpty throws IllegalArgumentException for a null or empty collection,
        // so an instance never holds zero devices.
        Assert.notEmpty(devices, "Devices must not be null and must not be empty!");
        devicesWithChangedBackup = devices;
    }

    public Collection<BackupChangeContainer> getDevicesWithChangedBackup() {
        return devicesWithChangedBackup;
    }
}
