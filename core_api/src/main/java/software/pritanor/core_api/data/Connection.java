/*
 * One way to reach a device: connector config and type, port, and the enable password and
 * credentials to use with it.
 */
package software.pritanor.core_api.data;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import software.pritanor.core_api.shared.ConnectorType;

@Getter
@Builder
@ToString
public class Connection {

    private final Long connectorConfigId;

    private final ConnectorType connectorType;

    private final EnablePassword enablePassword;

    private final PortDto port;

    @Singular
    private final List<Credential> credentials;
}
