/*
 * A device to discover: its address, an optional bound credential and enable password, and the
 * connector configs to try.
 */
package software.pritanor.core_api.data;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

@Getter
@Builder
@ToString
public class UndiscoveredDevice {

    private final Long id;

    private final String address;

    private final Credential boundCredential;

    private final EnablePassword boundEnablePassword;

    @Singular
    private final List<ConnectorConfigDto> connectorConfigs;
}
