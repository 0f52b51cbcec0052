/*
 * A stored enable password with its id; the secret is kept out of toString.
 */
package software.pritanor.core_api.data;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class EnablePassword {

    private final Long id;

    @ToString.Exclude
    private final String enablePassword;
}
