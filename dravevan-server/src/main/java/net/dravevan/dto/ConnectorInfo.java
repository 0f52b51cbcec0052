package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Connection of a device, with the credential it uses. Type and port are unset for a bound credential without
 * connections.
 */
@Builder
@Getter
public class ConnectorInfo {
    private ConnectorType type;
    private Integer port;
    private String username;
    private String password;
    private String sshKey;
    private boolean securedPassword;
}
