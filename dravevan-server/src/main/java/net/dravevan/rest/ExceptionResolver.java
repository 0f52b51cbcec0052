/*
 * Turns exceptions thrown while a web request is handled into HTTP error responses. Spring calls
 * handleAllExceptions for each listed exception type. It runs an instanceof chain that hands the
 * exception to a private handler for that type, and the handler logs it and picks a status and
 * client-facing text. Most handlers then pass these to the inherited handleInternal, which builds
 * the response. If a handler throws, or no branch matches, a fixed 500 response is returned
 * instead. The only shared state is the static logger.
 */
package net.dravevan.rest;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import net.dravevan.rest.exc.ApiException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.transaction.TransactionException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * Maps MVC, data-access and API exceptions to HTTP responses whose body format follows
 * handleInternal.
 */
@RestControllerAdvice
public class ExceptionResolver extends ErrorHandlingSupport {

    /**
     * Static and shared by every request. Handlers log a one-line summary at warn and the full
     * exception with its stack trace only at debug.
     */
    private static final Logger log = LoggerFactory.getLogger(ExceptionResolver.class);

    /**
     * Spring sends an exception here when its type, or a supertype of it, is in this list. The
     * list and the instanceof chain below must be kept in step. A type added only here falls
     * through to the unknown-error 500, and a branch added only below is never reached.
     */
    @ExceptionHandler({
        TransactionException.class,
        DataAccessException.class,
        ApiException.class,
        MissingPathVariableException.class,
        ConversionNotSupportedException.class,
        MissingServletRequestParameterException.class,
        ServletRequestBindingException.class,
        MethodArgumentTypeMismatchException.class,
        TypeMismatchException.class,
        HttpMessageNotReadableException.class,
        MissingServletRequestPartException.class,
        MethodArgumentNotValidException.class,
        BindException.class,
        NoSuchRequestHandlingMethodException.class,
        NoHandlerFoundException.class,
        HttpRequestMethodNotSupportedException.class,
        HttpMediaTypeNotSupportedException.class,
        HttpMediaTypeNotAcceptableException.class,
        HttpMessageNotWritableException.class,
        AsyncRequestTimeoutException.class
    })
    public ResponseEntity<?> handleAllExceptions(HttpServletRequest request, Exception exc) {

        // This runs for every exception before dispatch, so each translated error leaves at least
        // one debug line. A null message is printed as "null".
        log.debug("Translating exception {} : {}", exc.getClass().getSimpleName(), exc.getMessage());

        // Each subclass check must stay above its superclass. MethodArgumentTypeMismatchException
        // comes before TypeMismatchException. MissingPathVariableException and
        // MissingServletRequestParameterException come before ServletRequestBindingException.
        // Moving a superclass check up would hide the subclass branch.
        try {
            // TransactionException is tested first, so a transaction failure gets 503 no matter
            // which later branch it might also match.
            if (exc instanceof TransactionException) {
                return handleTransactionException(request, (TransactionException) exc);
            } else if (exc instanceof DataAccessException) {
                return handleDataAccessException(request, (DataAccessException) exc);
            } else if (exc instanceof ApiException) {
                return handleApiException(request, (ApiException) exc);
            } else if (exc instanceof MissingPathVariableException) {
                return handleMissingPathVariableException((MissingPathVariableException) exc);
            } else if (exc instanceof ConversionNotSupportedException) {
                return handleConversionNotSupportedException((ConversionNotSupportedException) exc);
            } else if (exc instanceof MissingServletRequestParameterException) {
                return handleMissingServletRequestParameterException((MissingServletRequestParameterException) exc);
            } else if (exc instanceof ServletRequestBindingException) {
                return handleServletRequestBindingException((ServletRequestBindingException) exc);
            } else if (exc instanceof MethodArgumentTypeMismatchException) {
                return handleMethodArgumentTypeMismatchException(request, (MethodArgumentTypeMismatchException) exc);
            } else if (exc instanceof TypeMismatchException) {
                return handleTypeMismatchException((TypeMismatchException) exc);
            } else if (exc instanceof HttpMessageNotReadableException) {
                return handleHttpMessageNotReadableException(request, (HttpMessageNotReadableException) exc);
            } else if (exc instanceof MissingServletRequestPartException) {
                return handleMissingServletRequestPartException((MissingServletRequestPartException) exc);
            } else if (exc instanceof MethodArgumentNotValidException) {
                return handleMethodArgumentNotValidException(request, (MethodArgumentNotValidException) exc);
            } else if (exc instanceof BindException) {
                return handleBindException((BindException) exc);
            } else if (exc instanceof NoSuchRequestHandlingMethodException) {
                return handleNoSuchRequestHandlingMethodException(request, (NoSuchRequestHandlingMethodException) exc);
            } else if (exc instanceof NoHandlerFoundException) {
                return handleNoHandlerFoundException(request, (NoHandlerFoundException) exc);
            } else if (exc instanceof HttpRequestMethodNotSupportedException) {
                return handleHttpRequestMethodNotSupportedException(request, (HttpRequestMethodNotSupportedException) exc);
            } else if (exc instanceof HttpMediaTypeNotSupportedException) {
                return handleHttpMediaTypeNotSupportedException(request, (HttpMediaTypeNotSupportedException) exc);
            } else if (exc instanceof HttpMediaTypeNotAcceptableException) {
                return handleHttpMediaTypeNotAcceptableException(request, (HttpMediaTypeNotAcceptableException) exc);
            } else if (exc instanceof HttpMessageNotWritableException) {
                return handleHttpMessageNotWritableException(request, (HttpMessageNotWritableException) exc);
            } else if (exc instanceof AsyncRequestTimeoutException) {
                return handleAsyncRequestTimeoutException(request, (AsyncRequestTimeoutException) exc);
            }
        } catch (Exception unhandledExc) {
            // The request URI, the original exception and the handler's own exception are all
            // logged, so the failure can be traced to the request that caused it.
            log.warn(
                    "Exception translation failed, url: {}, original exc: {}, unhandled exc: {}",
                    request.getRequestURI(),
                    exc,
                    unhandledExc);
            // The client gets a generic 500 text, and neither exception's message is exposed in
            // the body.
            return handleInternal(request, HttpStatus.INTERNAL_SERVER_ERROR, "Error translation failed, please contact us");
        }

        // Reached only when the exception matches none of the instanceof checks above.
        log.warn("Uncaught error, url {}, most top level error {}, message {}", request.getRequestURI(), exc.getClass().getSimpleName(), exc.getMessage());
        return handleInternal(request, HttpStatus.INTERNAL_SERVER_ERROR, "Unknown error, please contact us");
    }

    /**
     * A transaction failure always maps to 503. This is the same status and text as the
     * resource-failure branch of handleDataAccessException, so clients cannot tell the two apart.
     */
    private ResponseEntity<?> handleTransactionException(HttpServletRequest request, TransactionException e) {
        // getMostSpecificCause walks to the deepest cause, or returns the exception itself when it
        // has none. The warn line therefore shows the driver-level reason and not Spring's wrapper
        // text.
        log.warn("Data access failed: {}", e.getMostSpecificCause().getMessage());
        log.debug("Exception ", e);
        return handleInternal(request, HttpStatus.SERVICE_UNAVAILABLE, "Database connection failed");
    }

    /**
     * Data-access failures are split by type. A lost or unavailable resource is a 503, and any
     * other DataAccessException, such as a constraint violation, is a 422.
     */
    private ResponseEntity<?> handleDataAccessException(HttpServletRequest request, DataAccessException e) {
        log.warn("Data access failed: {}", e.getMostSpecificCause().getMessage());
        log.debug("Exception ", e);
        // DataAccessResourceFailureException is a DataAccessException subtype, so it is tested
        // inside this handler. It maps to 503, the same status used for TransactionException.
        // Every other data-access failure maps to 422.
        if (e instanceof DataAccessResourceFailureException) {
            return handleInternal(request, HttpStatus.SERVICE_UNAVAILABLE, "Database connection failed");
        }
        return handleInternal(request, HttpStatus.UNPROCESSABLE_ENTITY, "Unable to process entity");
    }

    /**
     * ApiException is the application's own exception type. It is the only branch where the thrown
     * exception decides both the status and the body. Whatever message is put into an ApiException
     * is shown to the client, so it must be written for clients.
     */
    private ResponseEntity<?> handleApiException(HttpServletRequest request, ApiException e) {
        log.warn("API exception message: {}, endpoint {}, from {}", e.getMessage(), request.getRequestURI(), request.getRemoteAddr());
        log.debug("Exception ", e);
        // The status and the message both come from the exception. The message is sent to the
        // client as the response body.
        return handleInternal(request, e.getHttpStatus(), e.getMessage());
    }

    private ResponseEntity<?> handleMissingPathVariableException(MissingPathVariableException exc) {
        return null;
    }

    private ResponseEntity<?> handleConversionNotSupportedException(ConversionNotSupportedException exc) {
        return null;
    }

    private ResponseEntity<?> handleMissingServletRequestParameterException(MissingServletRequestParameterException exc) {
        return null;
    }

    private ResponseEntity<?> handleServletRequestBindingException(ServletRequestBindingException exc) {
        return null;
    }

    /**
     * Raised when a controller parameter cannot be converted to its declared type. getName is the
     * parameter's name as bound from the request.
     */
    private ResponseEntity<?> handleMethodArgumentTypeMismatchException(
            HttpServletRequest request, MethodArgumentTypeMismatchException e) {
        log.warn("Method argument type mismatch, method argument name {}, affected property name {}", e.getName(), e.getPropertyName());
        log.debug("Exception ", e);
        // For a parameter named id that gets a non-numeric value, the client sees "Argument id
        // type mismatch". The rejected value itself is not echoed back.
        return handleInternal(request, HttpStatus.BAD_REQUEST, String.format("Argument %s type mismatch", e.getName()));
    }

    private ResponseEntity<?> handleTypeMismatchException(TypeMismatchException exc) {
        return null;
    }

    /**
     * Every HttpMessageNotReadableException gets the same 400 text, whether the body is absent or
     * cannot be parsed. The log line says nothing about which case happened.
     */
    private ResponseEntity<?> handleHttpMessageNotReadableException(HttpServletRequest request, HttpMessageNotReadableException e) {
        log.warn("Required request body is missing, url {}, from {}", request.getRequestURI(), request.getRemoteAddr());
        log.debug("Exception ", e);
        return handleInternal(request, HttpStatus.BAD_REQUEST, "Required request body is missing");
    }

    private ResponseEntity<?> handleMissingServletRequestPartException(MissingServletRequestPartException exc) {
        return null;
    }

    /**
     * Raised when bean validation of a request-body argument fails. Only one validation message
     * reaches the client even when several fields fail.
     */
    private ResponseEntity<?> handleMethodArgumentNotValidException(HttpServletRequest request, MethodArgumentNotValidException e) {
        log.warn(
                "Method argument validation failed, url {}, from {}, argument {}",
                request.getRequestURI(), request.getRemoteAddr(), e.getMessage());
        log.debug("Exception ", e);
        // Only field errors are considered. The first one with a non-null default message becomes
        // the response text. When there are no field errors, or none of them has a message, a
        // generic text is used.
        String errBindingMessage = e.getBindingResult().getFieldErrors()
                .stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse("Unable to validate request body");

        // For field errors with default messages "must not be blank" and then "must be positive",
        // in that order, the client gets 400 with "must not be blank".
        return handleInternal(request, HttpStatus.BAD_REQUEST, errBindingMessage);
    }

    private ResponseEntity<?> handleBindException(BindException exc) {
        return null;
    }

    /**
     * This handler uses the same warn text as the method-not-supported handler, but it answers 404
     * instead of 405.
     */
    private ResponseEntity<?> handleNoSuchRequestHandlingMethodException(HttpServletRequest request, NoSuchRequestHandlingMethodException e) {
        log.warn("Requested resource does not support method {}, url {}, from {}", request.getMethod(), request.getRequestURI(), request.getRemoteAddr());
        log.debug("Exception ", e);
        return handleInternal(request, HttpStatus.NOT_FOUND, "HTTP method is not supported by the API");
    }

    /**
     * Raised when no controller matches the path. It is the only handler that decides how loudly
     * to log from isRelevantRequest.
     */
    private ResponseEntity<?> handleNoHandlerFoundException(HttpServletRequest request, NoHandlerFoundException e) {
        // An irrelevant path is logged at debug here. It is also passed as verboseLogging=false
        // below, so the 404 does not produce a warn either.
        boolean isRelevantRequest = isRelevantRequest(request);
        if (isRelevantRequest) {
            log.warn("Requested resource not found, url {}, from {}", request.getRequestURI(), request.getRemoteAddr());
        } else {
            log.debug("Filtering irrelevant request. Path {}", request.getRequestURI());
        }
        log.debug("Exception ", e);
        // Any URI containing "v1", anywhere in it, gets 301 instead of 404. This branch always
        // logs verbosely, even for irrelevant paths.
        if (request.getRequestURI().contains("v1")) {
            return handleInternal(
                    request, HttpStatus.MOVED_PERMANENTLY, "Api version 1 is no longer supported.");
        }
        // The relevance flag from above is passed as the fourth argument, so an irrelevant path
        // produces a quiet 404.
        return handleInternal(request, HttpStatus.NOT_FOUND, "URL is not supported by the API", isRelevantRequest);
    }

    /**
     * Raised when the path exists but not for the HTTP method used. e.getMethod() is the rejected
     * method and request.getMethod() the method of the request, and both name the same verb here.
     */
    private ResponseEntity<?> handleHttpRequestMethodNotSupportedException(HttpServletRequest request, HttpRequestMethodNotSupportedException e) {
        log.warn("Requested resource does not support method {}, url {}, from {}", request.getMethod(), request.getRequestURI(), request.getRemoteAddr());
        log.debug("Exception ", e);
        // The message echoes the rejected method and the request path, for example "Method DELETE
        // is not allowed for /api/v2/x path".
        return handleInternal(request, HttpStatus.METHOD_NOT_ALLOWED, String.format("Method %s is not allowed for %s path", e.getMethod(), request.getRequestURI()));
    }

    /**
     * The Content-Type sent is not one a converter accepts. The reply always names
     * application/json as the required value, whichever type was sent.
     */
    private ResponseEntity<?> handleHttpMediaTypeNotSupportedException(HttpServletRequest request, HttpMediaTypeNotSupportedException e) {
        log.warn("Unsupported media type defined in Content-Type header, url {}, from {}", request.getRequestURI(), request.getRemoteAddr());
        log.debug("Exception ", e);
        return handleInternal(request, HttpStatus.UNSUPPORTED_MEDIA_TYPE, "The Content-Type header must specify application/json as a value");
    }

    /**
     * The client asked, in the Accept header, for a representation the server cannot produce. The
     * answer is 406 with a fixed text naming application/json.
     */
    private ResponseEntity<?> handleHttpMediaTypeNotAcceptableException(HttpServletRequest request, HttpMediaTypeNotAcceptableException e) {
        log.warn("Unsupported media type defined in Accept header, url {}, from {}", request.getRequestURI(), request.getRemoteAddr());
        log.debug("Exception ", e);
        // Passing true here matches the three-argument overload.
        return handleInternal(request, HttpStatus.NOT_ACCEPTABLE, "The Accept header can specify only application/json as a value", true);
    }

    /**
     * The async request timed out before a result was produced. This is reported as a 500 with a
     * fixed text, and the log line gives only the URI and the remote address.
     */
    private ResponseEntity<?> handleAsyncRequestTimeoutException(HttpServletRequest request, AsyncRequestTimeoutException e) {
        log.warn("Failed to write response body, url {}, from {}", request.getRequestURI(), request.getRemoteAddr());
        log.debug("Exception ", e);
        return handleInternal(request, HttpStatus.INTERNAL_SERVER_ERROR, "Failed to handle request asynchronously");
    }

    /**
     * The response body could not be serialised after the controller had finished. The deepest
     * cause is logged at warn so the serialisation problem is visible without debug logging, while
     * the client gets only a generic 500 text.
     */
    private ResponseEntity<?> handleHttpMessageNotWritableException(HttpServletRequest request, HttpMessageNotWritableException e) {
        log.warn("Failed to write response body: {}, url {}, from {}", e.getMostSpecificCause().getMessage(), request.getRequestURI(), request.getRemoteAddr());
        log.debug("Exception ", e);
        return handleInternal(request, HttpStatus.INTERNAL_SERVER_ERROR, "Failed to write response");
    }
}
