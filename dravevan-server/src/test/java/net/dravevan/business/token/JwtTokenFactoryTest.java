/*
 * Checks the token factory from TokenConfiguration: each generated ApiToken carries its own
 * secret, and validate accepts a token only with that secret and an unaltered payload.
 */
package net.dravevan.business.token;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.dravevan.schema.ApiToken;

import org.junit.Test;

public class JwtTokenFactoryTest {

    private final TokenFactory tokenFactory = new TokenConfiguration().tokenFactory();

    @Test
    public void createdTokenIsVerifiedByItsSecretOnly() throws Exception {
        ApiToken apiToken = tokenFactory.generateToken();
        ApiToken other = tokenFactory.generateToken();

        assertTrue(tokenFactory.validate(apiToken.getToken(), apiToken.getSecret()));
        // Two tokens from the same factory must have different secrets, so the second token's
        // secret must not verify the first.
        assertFalse(tokenFactory.validate(apiToken.getToken(), other.getSecret()));
    }

    @Test
    public void tamperedTokenIsRefused() throws Exception {
        ApiToken apiToken = tokenFactory.generateToken();
        // A JWT has three dot-separated segments: header, payload and signature. split takes a
        // regex, hence the escaped dot.
        String[] parts = apiToken.getToken().split("\\.");
        // payload {"iss":"auth0","admin":true}: the issuer still matches, only the signature does not
        String forged = parts[0] + ".eyJpc3MiOiJhdXRoMCIsImFkbWluIjp0cnVlfQ." + parts[2];

        // The signature covers the original header and payload, so replacing the payload alone
        // must fail verification.
        assertFalse(tokenFactory.validate(forged, apiToken.getSecret()));
    }
}
