/*
 * Carries the log level, INFO or TRACE, that the core should switch to.
 */
package software.pritanor.core_api.data.api;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.core_api.data.LogLevel;

@Getter
@Builder
@ToString
public class ChangeLogLevelRequest {

    private final LogLevel logLevel;
}
