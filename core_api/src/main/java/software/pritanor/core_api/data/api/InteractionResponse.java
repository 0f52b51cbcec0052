/*
 * Result of running a batch's commands on one device: its output or an error, tagged with
 * correlation, config and device IDs.
 */
package software.pritanor.core_api.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class InteractionResponse {

    private final String correlationId;

    private final Long configId;

    private final Long deviceId;

    private final String deviceAddress;

    private final String output;

    private final InteractionError error;

    private final boolean unexpectedFailed;
}
