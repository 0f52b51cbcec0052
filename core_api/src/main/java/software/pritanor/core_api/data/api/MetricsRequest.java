/*
 * Empty request for Core.metrics; only toString is generated for it.
 */
package software.pritanor.core_api.data.api;

import lombok.ToString;

@ToString
public class MetricsRequest {
}
