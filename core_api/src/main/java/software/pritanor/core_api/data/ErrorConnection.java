package software.pritanor.core_api.data;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.core_api.shared.ErrorLog;

/**
 * A connector config that was tried during discovery and failed.
 */
@Getter
@Builder
@ToString
public class ErrorConnection {

    private final Long connectorConfigId;

    private final ConnectorType connectorType;

    private final ErrorLog errorLog;
}
