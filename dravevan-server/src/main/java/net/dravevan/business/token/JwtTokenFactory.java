package net.dravevan.business.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTCreationException;
import com.auth0.jwt.exceptions.JWTVerificationException;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import net.dravevan.schema.ApiToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Library auth0 jwt is used for work with tokens.
 */
public class JwtTokenFactory implements TokenFactory {
    private static final Logger log = LoggerFactory.getLogger(JwtTokenFactory.class);
    /**
     * 67 symbols; a 50-character secret gives about 50 × log2(67) ≈ 303 bits of randomness.
     * Changing this set affects only newly generated secrets.
     */
    private static final char[] CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890!+=.,"
                    .toCharArray();

    /**
     * This method generates a new API token. The Token, and the secret is available from the result.
     *
     * @throws Exception if there occurs an exception during generation.
     * @return the generated token object.
     */
    @Override
    public ApiToken generateToken() throws Exception {
        log.debug("Generating new token using HMAC256");
        String secret = generateSecret();

        String token;

        try {
            // The issuer must match the one required in validate. No expiry or other claims are
            // added, so only the secret tells tokens apart and a token stays valid as long as its
            // secret.
            token = JWT.create().withIssuer("auth0").sign(Algorithm.HMAC256(secret));

        } catch (UnsupportedEncodingException | JWTCreationException e) {
            log.warn("Unable to create token. {}", e.getMessage());
            // The original exception reaches the caller after logging.
            throw e;
        }

        ApiToken apiToken = new ApiToken();
        apiToken.setSecret(secret);
        apiToken.setToken(token);

        return apiToken;
    }

    /**
     * Validates that the token is resolvable via the token secret.
     *
     * @param token included within the request.
     * @param secret is the secret belonging to the token.
     * @return true if the token is verified by the secret, false in any other case.
     */
    @Override
    public boolean validate(final String token, final String secret) {
        log.debug("Verifying token");

        try {
            // Only these two exception types turn into false; any other exception propagates to
            // the caller.
            JWT.require(Algorithm.HMAC256(secret)).withIssuer("auth0").build().verify(token);

            return true;
        } catch (UnsupportedEncodingException | JWTVerificationException e) {
            log.warn("Failed to verify token. {}", e.getMessage());

            return false;
        }
    }

    /**
     * Generates a secret from predefined characters.
     *
     * @return the generated secret.
     */
    private String generateSecret() {
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < 50; i++) {
            char c = CHARS[random.nextInt(CHARS.length)];
            sb.append(c);
        }

        return sb.toString();
    }
}
