/*
 * Answer to a sync request: the set of addresses the licensing server holds for the key.
 */
package software.pritanor.licensing_dto.dravevan.sync;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.licensing_dto.dravevan.Response;

@Getter
@Setter
@ToString(callSuper = true)
public class SyncResponse extends Response {

    private Set<String> addresses;
}
