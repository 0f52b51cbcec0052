package net.dravevan.business.token;

import net.dravevan.schema.ApiToken;

/**
 * Token factory generates API tokens together with their secrets. Tokens validity can be checked.
 */
public interface TokenFactory {
    /**
     * Generates a new token with a freshly generated secret.
     *
     * @return ApiToken object which contains the token itself and the secret for the token.
     * @throws Exception if there are problems with the token generation.
     */
    ApiToken generateToken() throws Exception;

    /**
     * Validates that the token can be decoded by a secret.
     *
     * @param token included within the request.
     * @param secret is the secret belonging to the token.
     * @return true if the generated token can be verified by the provided secret.
     */
    boolean validate(String token, String secret);
}
