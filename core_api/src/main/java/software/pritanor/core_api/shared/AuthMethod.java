/*
 * How a credential logs in; Credential.getAuthMethod picks SSH_KEY when a key is set.
 */
package software.pritanor.core_api.shared;

public enum AuthMethod {
    PASSWORD,
    SSH_KEY
}
