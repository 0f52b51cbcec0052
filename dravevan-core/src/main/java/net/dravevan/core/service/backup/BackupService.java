/*
 * Contract for a backup service bound to one connector type, turning a device backup request into
 * a response.
 */
package net.dravevan.core.service.backup;

import net.dravevan.core.util.backup.DeviceBackupRequest;

import software.pritanor.core_api.data.api.BackupResponse;
import software.pritanor.core_api.shared.ConnectorType;

public interface BackupService {

    ConnectorType getType();

    BackupResponse backup(DeviceBackupRequest request);
}
