/*
 * Answer to a removal request; it carries only the shared approval fields.
 */
package software.pritanor.licensing_dto.dravevan.removal;

import lombok.ToString;

import software.pritanor.licensing_dto.dravevan.Response;

@ToString(callSuper = true)
public class RemovalResponse extends Response {
}
