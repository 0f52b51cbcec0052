/*
 * Ping and connect timeouts a network scan may bring in place of the core's own, with their
 * source.
 */
package software.pritanor.core_api.data.api.scan;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class ConnectorProperties {

    private final int pingTimeout;

    private final int connectTimeout;

    private final PropertiesSource propertiesSource;
}
