/*
 * Reports whether device output logging is on; the boxed Boolean may be null.
 */
package software.pritanor.core_api.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class GetDeviceOutputLoggingResponse {

    private final Boolean enabled;
}
