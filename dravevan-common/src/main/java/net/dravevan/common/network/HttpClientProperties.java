package net.dravevan.common.network;

import lombok.Getter;
import lombok.Setter;

/**
 * Timeouts of the shared HTTP client, in seconds.
 */
@Getter
@Setter
public class HttpClientProperties {
    private long connectionTimeout;
    private long readTimeout;
}
