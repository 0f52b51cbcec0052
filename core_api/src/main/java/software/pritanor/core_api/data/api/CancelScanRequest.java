/*
 * Asks to stop a network scan named by its correlation ID; isValid fails when that ID is null.
 */
package software.pritanor.core_api.data.api;

import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class CancelScanRequest {

    private final String correlationId;

    public boolean isValid() {
        return Objects.nonNull(correlationId);
    }
}
