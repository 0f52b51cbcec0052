/*
 * Asks the licensing server for the addresses licensed under the key.
 */
package software.pritanor.licensing_dto.dravevan.sync;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class SyncRequest {

    private final String licenseKey;
}
