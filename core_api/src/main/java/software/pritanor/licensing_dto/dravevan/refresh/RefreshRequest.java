/*
 * Asks the licensing server for the current state of the license key.
 */
package software.pritanor.licensing_dto.dravevan.refresh;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class RefreshRequest {

    private final String licenseKey;
}
