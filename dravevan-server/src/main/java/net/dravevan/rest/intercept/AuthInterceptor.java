/*
 * Blocks each request to its handlers unless the Authorization header holds a valid bearer token.
 * preHandle strips the "Bearer " prefix, looks the token up through PublicRestService, then asks
 * the same service to validate the token against the stored secret. Every failure is thrown as an
 * ApiException subclass instead of returning false, so the handler never runs. Database
 * connectivity errors during the lookup become 503 and any other lookup error becomes 500.
 */
package net.dravevan.rest.intercept;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.dravevan.rest.exc.ApiException;
import net.dravevan.rest.exc.AuthFailedException;
import net.dravevan.schema.ApiToken;
import net.dravevan.service.pub.PublicRestService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.http.HttpStatus;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class AuthInterceptor extends HandlerInterceptorAdapter {

    private static final Logger log = LoggerFactory.getLogger(AuthInterceptor.class);

    public static final String HEADER_NAME = "Authorization";
    /**
     * The prefix includes the trailing space, so cutting at its length leaves only the token. A
     * header of just "Bearer" with no space fails the startsWith check.
     */
    public static final String AUTH_SCHEMA = "Bearer ";

    private final PublicRestService restService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        log.debug("Authenticating request: {} from {}", request.getRequestURI(), request.getRemoteAddr());

        final String authHeader = request.getHeader(HEADER_NAME);
        if (!StringUtils.hasText(authHeader)) {
            log.warn("Auth header not found, from: {}", request.getRemoteAddr());
            throw new AuthFailedException();
        }
        if (!authHeader.startsWith(AUTH_SCHEMA)) {
            log.warn("Bad auth schema, from: {}", request.getRemoteAddr());
            throw new AuthFailedException();
        }

        // For example, "Bearer abc123" yields "abc123". The check above guarantees the prefix is
        // present, so substring cannot go out of range.
        final String token = authHeader.substring(AUTH_SCHEMA.length());

        ApiToken apiToken;
        try {
            apiToken = restService.findApiToken(token);
        } catch (CannotCreateTransactionException | TransactionSystemException | DataAccessResourceFailureException e) {
            log.warn("Auth failed due to database connectivity: {}", e.getMessage());
            log.debug("Exception {}", e);
            throw new ApiException(HttpStatus.SERVICE_UNAVAILABLE, "Database connection failed");
        } catch (Exception e) {
            log.warn("Database connection error during authentication.", e);
            throw new ApiException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        if (apiToken == null) {
            log.warn("Auth token not found, from: {}", request.getRemoteAddr());
            throw new AuthFailedException();
        }

        // A token that exists but fails validation gets the same 401 as an unknown token, so the
        // response does not reveal which check failed.
        if (!restService.validateApiToken(token, apiToken.getSecret())) {
            log.warn("Auth token is not invalid, from: {}", request.getRemoteAddr());
            throw new AuthFailedException();
        }

        return true;
    }

    public AuthInterceptor(PublicRestService restService) {
        this.restService = restService;
    }
}
