/*
 * Answer to an addition request: the addresses approved and how many were rejected, besides the
 * shared approval fields.
 */
package software.pritanor.licensing_dto.dravevan.addition;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.licensing_dto.dravevan.Response;

@Getter
@Setter
@ToString(callSuper = true)
public class AdditionResponse extends Response {

    private Set<String> approvedAddresses;

    private Long rejectedAddressCount;
}
