package software.pritanor.licensing_dto.dravevan;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * What every answer of the licensing server carries.
 */
@Getter
@Setter
@ToString
public abstract class Response {

    private ApprovalCode approvalCode;

    private ApprovalDenialReason denialReason;

    private String licenseKey;
}
