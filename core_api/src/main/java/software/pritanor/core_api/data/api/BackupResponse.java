/*
 * Result of backing up one device, tagged by correlation ID; the backup bytes are left out of
 * toString.
 */
package software.pritanor.core_api.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.ErrorLog;

@Getter
@Builder
@ToString(exclude = "backup")
public class BackupResponse implements CorrelatingResponse {

    /**
     * Settable, unlike the other fields, so it can be filled in after building.
     */
    @Setter
    private String correlationId;

    private final Long id;

    private final String address;

    private final BackupType backupType;

    private final ErrorLog errorLog;

    private final byte[] backup;

    private final boolean unexpectedFailed;
}
