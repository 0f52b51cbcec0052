/*
 * Answer to a refresh request: how many licenses the key has available and how many are used.
 */
package software.pritanor.licensing_dto.dravevan.refresh;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.licensing_dto.dravevan.Response;

@Getter
@Setter
@ToString(callSuper = true)
public class RefreshResponse extends Response {

    private Long licensesAvailable;

    private Long licensesUsed;
}
