/*
 * Serves /error for all listed HTTP methods, with status 500 on both paths. It gathers the servlet
 * forward and error attributes into one summary string, then asks isRelevantRequest whether the
 * original path is worth reporting. Relevant requests are logged as warnings and answered through
 * handleInternal, and the rest get an empty body and a debug log.
 */
package net.dravevan.rest;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GlobalErrorController extends ErrorHandlingSupport {

    private static final Logger log = LoggerFactory.getLogger(GlobalErrorController.class);

    private static final Collection<String> reasonableAttributes = Collections.unmodifiableCollection(Arrays.asList(
            "javax.servlet.forward.request_uri",
            "javax.servlet.forward.context_path",
            "javax.servlet.forward.servlet_path",
            "javax.servlet.error.status_code",
            "javax.servlet.error.message",
            "javax.servlet.error.request_uri",
            "javax.servlet.error.exception_type",
            "javax.servlet.error.exception"));

    @RequestMapping(value = "/error", method = {
            RequestMethod.GET,
            RequestMethod.DELETE,
            RequestMethod.PATCH,
            RequestMethod.POST,
            RequestMethod.PUT,
            RequestMethod.OPTIONS,
            RequestMethod.TRACE,
            RequestMethod.HEAD})
    public ResponseEntity<?> error(HttpServletRequest request) {

        // Each attribute becomes "name : value", and these are joined by ", " in list order. Empty
        // strings count as absent, so javax.servlet.error.message set to "" reads
        // "javax.servlet.error.message : Not specified".
        final String errorMsg = reasonableAttributes
                .stream()
                .map(name -> {
                    Object value = request.getAttribute(name);
                    if (value instanceof String && ((String) value).isEmpty()) {
                        value = null;
                    }
                    return name + " : " + (value == null ? "Not specified" : value);
                })
                .collect(Collectors.joining(", "));

        boolean isRelevantRequest = isRelevantRequest(request);
        if (isRelevantRequest) {
            log.warn(errorMsg);
            // isRelevantRequest is true at this point, so the text and no-body replies still log
            // their warning.
            return handleInternal(request, HttpStatus.INTERNAL_SERVER_ERROR, errorMsg, isRelevantRequest);
        }

        log.debug("Filtering irrelevant request. collected info: {}", errorMsg);
        // Skips handleInternal, so irrelevant paths get no body whatever the Accept header says.
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
    }
}
