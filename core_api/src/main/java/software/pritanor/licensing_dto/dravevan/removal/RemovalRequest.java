/*
 * Asks the licensing server to release the licenses of the given addresses under the key.
 */
package software.pritanor.licensing_dto.dravevan.removal;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class RemovalRequest {

    private final String licenseKey;

    private final Set<String> addresses;
}
