/*
 * Turns a failed request into an error response shaped by the client's Accept header:
 * handleInternal returns a JSON ApiError, a plain-text message or an empty body, each with the
 * given status. isRelevantRequest lets subclasses drop noise such as /robots.txt or Vaadin servlet
 * traffic. It matches the original request path, which is taken from the forward attribute when
 * the request was forwarded to /error. The logger, path matcher and pattern list are static and
 * shared by every subclass.
 */
package net.dravevan.rest;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import net.dravevan.rest.data.api.ApiError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

abstract class ErrorHandlingSupport {

    private static final Logger log = LoggerFactory.getLogger(ErrorHandlingSupport.class);

    private static final PathMatcher pathMatcher = new AntPathMatcher();

    private static final Collection<String> IRRELEVANT_PATH_PATTERNS =
            Collections.unmodifiableList(Arrays.asList("/robots.txt", "/vaadinServlet/**"));

    private boolean acceptMediaType(HttpServletRequest request, MediaType requiredMediaType) {
        String acceptMediaTypes = request.getHeader(HttpHeaders.ACCEPT);
        return (acceptMediaTypes == null || acceptMediaTypes.isEmpty() || acceptMediaTypes.contains("*/*") || acceptMediaTypes.contains(requiredMediaType.toString()))
                && !request.getRequestURI().contains(".");
    }

    boolean isRelevantRequest(HttpServletRequest request) {
        log.debug("checking if path is relevant to API");
        return IRRELEVANT_PATH_PATTERNS.stream().noneMatch(pattern -> {
            final String originalPath;
            // a direct request to /error carries no forwarded URI
            Object forwardedUri = request.getAttribute("javax.servlet.forward.request_uri");
            if (request.getRequestURI().equals("/error") && forwardedUri != null) {
                originalPath = forwardedUri.toString();
            } else {
                originalPath = request.getRequestURI();
            }
            log.debug("Matching original request path {}", originalPath);
            boolean match = pathMatcher.match(pattern, originalPath);
            log.debug("Path matched {}", match);
            return match;
        });
    }

    ResponseEntity<?> handleInternal(HttpServletRequest request, HttpStatus status, String message) {
        return handleInternal(request, status, message, true);
    }

    ResponseEntity<?> handleInternal(HttpServletRequest request, HttpStatus status, String message, boolean verboseLogging) {

        if (acceptMediaType(request, MediaType.APPLICATION_JSON)) {
            log.info("Returning {} http code, message: {}", status.value(), message);
            return ResponseEntity.status(status).body(new ApiError(status, message));
        } else if (acceptMediaType(request, MediaType.TEXT_PLAIN)) {
            if (verboseLogging) {
                log.warn("Returning {} http code, message: {}, media type text/plain", status.value(), message);
            }
            return ResponseEntity.status(status).body(message);
        }

        if (verboseLogging) {
            log.warn("Returning {} http code, message {}, with no body", status.value(), message);
        }
        return ResponseEntity.status(status).build();
    }
}
