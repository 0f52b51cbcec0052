/*
 * A port entry with its id and number, as listed by connector configs.
 */
package software.pritanor.core_api.data;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class PortDto {

    private final Long id;

    private final Integer portNumber;
}
