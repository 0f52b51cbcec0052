/*
 * A connector of one type with the ports it may use; NetworkScanRequest picks the first config
 * matching a type.
 */
package software.pritanor.core_api.data;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.shared.ConnectorType;

@Getter
@Builder
@ToString
public class ConnectorConfigDto {

    private final Long connectorId;

    private final ConnectorType connectorType;

    private final List<PortDto> ports;
}
