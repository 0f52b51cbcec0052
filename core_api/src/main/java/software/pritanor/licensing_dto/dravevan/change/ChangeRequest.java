/*
 * Asks the licensing server to move a license from one address to another under the license key.
 */
package software.pritanor.licensing_dto.dravevan.change;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class ChangeRequest {

    private final String licenseKey;

    private final String oldAddress;

    private final String newAddress;
}
