/*
 * The licensing server's verdict on a request, which may approve only part of it.
 */
package software.pritanor.licensing_dto.dravevan;

public enum ApprovalCode {
    APPROVED,
    DENIED,
    PARTIALLY_APPROVED
}
