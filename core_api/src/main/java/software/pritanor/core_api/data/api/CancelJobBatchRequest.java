/*
 * Lists the devices whose jobs should be cancelled.
 */
package software.pritanor.core_api.data.api;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import software.pritanor.core_api.data.CancelDevice;

@Getter
@Builder
@ToString
public class CancelJobBatchRequest {

    @Singular
    private final List<CancelDevice> cancelDevices;

    /**
     * False when the builder was given no devices, which leaves nothing to cancel.
     */
    public boolean hasCancelDevices() {
        return !cancelDevices.isEmpty();
    }
}
