/*
 * Why the licensing server denied a request in whole or in part.
 */
package software.pritanor.licensing_dto.dravevan;

public enum ApprovalDenialReason {
    ADDRESS_ALREADY_EXISTS,
    ADDRESS_NOT_FOUND,
    LICENSE_AMOUNT_EXCEEDED,
    LICENSE_NOT_FOUND,
    NO_FREE_LICENSES_AVAILABLE
}
