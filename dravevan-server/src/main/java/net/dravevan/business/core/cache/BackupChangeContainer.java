/*
 * Pairs a device with its old and new backup so the change between them can be handled later.
 */
package net.dravevan.business.core.cache;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;

@Builder
public class BackupChangeContainer {

    @Getter private final Device device;

    @Getter private final Backup oldBackup;
    @Getter private final Backup newBackup;
}
