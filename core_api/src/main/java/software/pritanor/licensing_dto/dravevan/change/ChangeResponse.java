/*
 * Answer to a change request; it carries only the shared approval fields.
 */
package software.pritanor.licensing_dto.dravevan.change;

import lombok.ToString;

import software.pritanor.licensing_dto.dravevan.Response;

@ToString(callSuper = true)
public class ChangeResponse extends Response {
}
