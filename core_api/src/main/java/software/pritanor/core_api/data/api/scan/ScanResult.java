/*
 * Result of scanning one address: ping, SSH and Telnet reachability and the reverse DNS name.
 */
package software.pritanor.core_api.data.api.scan;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class ScanResult {

    private final String correlationId;

    private final Long configId;

    private final String address;

    /**
     * Boxed Booleans that may be null, unlike the primitive unexpectedFailed, which defaults to
     * false.
     */
    private final Boolean pingAvailable;

    private final Boolean sshAvailable;

    private final Boolean telnetAvailable;

    private final String reverseDns;

    private final boolean unexpectedFailed;
}
