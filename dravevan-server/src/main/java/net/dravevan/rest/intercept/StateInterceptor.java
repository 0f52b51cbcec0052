/*
 * Spring MVC interceptor that lets an API request reach its handler only when the current
 * application state permits it. Otherwise it throws BadStateException with 503 and a readable
 * message. preHandle reads the state once from PublicRestService and asks canHandleRequest whether
 * the request may pass. On refusal it has resolveErrorMessage turn that state into text; for boot
 * states this depends on the boot status and the current step's error code. The fields are only
 * the injected service and a path matcher, so no per-request data is kept on the instance.
 */
package net.dravevan.rest.intercept;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.dravevan.rest.exc.BadStateException;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.system.bootstrap.Step;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.step.ConfigFileAccessibility;
import net.dravevan.system.bootstrap.boot.step.LoggingPathAccessibility;
import net.dravevan.system.state.State;
import net.dravevan.system.state.states.BootState;
import net.dravevan.system.state.states.DatabaseErrorState;
import net.dravevan.system.state.states.LicenseKeyConfirmationState;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.system.state.states.OkState;
import net.dravevan.system.state.states.WizardState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Gates every API request on the current application state and rejects disallowed requests with
 * 503 and a message describing that state.
 */
public class StateInterceptor extends HandlerInterceptorAdapter {

    private static final Logger log = LoggerFactory.getLogger(StateInterceptor.class);

    private final PathMatcher matcher = new AntPathMatcher();
    /**
     * Gives the state for the check and is queried again by resolveErrorMessage once boot has
     * finished.
     */
    private final PublicRestService restService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        log.debug("Checking API request pre-handle conditions");

        // The state is read once and used for both the check and the message.
        final State state = restService.getDravevanState();

        if (canHandleRequest(request, state)) {
            return true;
        }

        // The message may come from a later state than the one just checked, because the FINISHED
        // boot case reads the state again.
        final String errorMessage = resolveErrorMessage(state);

        log.warn("Request denied: {}", errorMessage);

        // The 503 status carried by the exception marks the refusal as temporary, tied to the
        // state rather than to the request itself.
        throw new BadStateException(HttpStatus.SERVICE_UNAVAILABLE, errorMessage);
    }

    /**
     * Because && binds tighter than ||, the last clause is one conjunction. For example, GET or
     * "get" on /api/v2/devices/3 passes in LicensingOfflineState, but POST to the same path does
     * not. /api/v2/health passes in any state and for any method.
     */
    private boolean canHandleRequest(HttpServletRequest request, State state) {
        return state instanceof OkState
                || matcher.match("/api/v2/health", request.getRequestURI()) //health endpoint
                || state instanceof LicensingOfflineState && matcher.match("/api/v2/devices/**", request.getRequestURI()) && "GET".equalsIgnoreCase(request.getMethod()); //allow devices listing while offline
    }

    /**
     * Error and finished boot statuses return directly. Every other branch sets msg and falls
     * through to the generic fallback when nothing matched.
     */
    private String resolveErrorMessage(State state) {
        // Null means no branch has chosen a message yet; the fallback at the end depends on it
        // staying null in that case.
        String msg = null;
        if (state instanceof BootState) {
            final BootState bootState = (BootState) state;
            final Boot boot = bootState.getBoot();
            // Only the ERROR branch reads the current step, for its error code, path or exception.
            final Step currentStep = boot.getCurrent();
            // Fully qualified because the simple name BootState already refers to the imported
            // application state class.
            final net.dravevan.system.bootstrap.boot.BootState bootStatus = boot.getState();

            // Standby, initialized and running are all reported as starting up.
            switch (bootStatus) {
                case STANDBY:
                case INITIALIZED:
                case RUNNING:
                    msg = "Dravevan is starting up";
                    break;
                // If the state read again is OkState, no branch below matches it. It then gets the
                // generic fallback text, with a warning logged.
                case FINISHED:
                    // Boot is over, so the message is resolved again from the state as it is now,
                    // not from the boot state.
                    return resolveErrorMessage(restService.getDravevanState());
                // Every inner case returns directly, so no break is needed and ERROR never reaches
                // the msg fallback at the end.
                case ERROR: {
                    // The casts below rely on PROP_FILE_INIT_FAILURE being raised only by
                    // ConfigFileAccessibility and LOGGING_PATH_ACCESSIBILITY only by
                    // LoggingPathAccessibility. Otherwise a ClassCastException is thrown.
                    switch (currentStep.getErrorCode()) {
                        case PROP_FILE_INIT_FAILURE: {
                            // The path is taken from the failed step so the user sees which file
                            // could not be created.
                            return "Could not create '" + ((ConfigFileAccessibility) currentStep).getPath() + "' file. Please check permissions or path availability and restart Dravevan.";
                        }
                        case PROP_FILE_DB_TYPE_UNKNOWN: {
                            return "Malformed database config - unknown database type. Please fix database type in configuration file and restart Dravevan.";
                        }
                        case PROP_FILE_ENC_KEY_MISSING: {
                            return "Malformed database config - encryption key is missing. Please fix database encryption key in configuration file and restart Dravevan.";
                        }
                        // Unlike the other codes, this one asks the user to log in and confirm
                        // rather than restart.
                        case PROP_FILE_LICENSE_KEY_EQUALITY: {
                            return "License key stored in the external properties file does not equal to the key stored in the database. You need to log in to Dravevan and confirm or discard this change it.";

                        }
                        case PROP_FILE_MALFORMED: {
                            return "Malformed database config - database config is not complete. Please fix database config in configuration file and restart Dravevan.";
                        }
                        case LOGGING_PATH_ACCESSIBILITY: {
                            // Names the directory from the failed step, the same way as the config
                            // file case above.
                            return "Could not create logging directory '" + ((LoggingPathAccessibility) currentStep).getLoggingPath() + "'. Please check permissions or path availability and restart Dravevan.";
                        }
                        case DB_UNKNOWN_NAME: {
                            return "Could not connect to database - unknown database name. Please fix database name in configuration file and restart Dravevan.";
                        }
                        case DB_UNKNOWN_HOST: {
                            return "Could not connect to database - unknown database host. Please fix database host in configuration file and restart Dravevan.";
                        }
                        case DB_INVALID_USERNAME_OR_PASSWORD: {
                            return "Could not connect to database - incorrect username or password, or user not allowed to connect. Please fix username and password in configuration file and restart Dravevan.";
                        }
                        case DB_ACCESS_DENIED: {
                            return "The configured database user does have not access to the configured database. Please fix the issue and restart Dravevan.";
                        }
                        case DB_INVALID_ENC_KEY: {
                            return "Could not connect to database - invalid encryption key. Please fix encryption key in configuration file and restart Dravevan.";
                        }
                        case DB_DATA_MALFORMED: {
                            return "Database data validation failed. Please contact support or delete the database and restart Dravevan to be redirected to the setup wizard.";
                        }
                        case DB_STRUCTURE_INCONSISTENCY: {
                            return "Database structure is inconsistent. Please contact support, or delete the database and restart Dravevan to be redirected to the setup wizard.";
                        }
                        case DB_CONNECTION_REFUSED: {
                            return "Could not connect to database - connection refused. This is most likely a database issue. Please fix the database and restart Dravevan. Alternatively, contact support if this problem persists.";
                        }
                        case DB_CONNECTION_TIMED_OUT: {
                            return "Could not connect to database - connection timed out. Please make sure database connection is possible and restart Dravevan. Alternatively, contact support if this problem persists.";
                        }
                        case DB_UPDATE_FAILURE: {
                            return "Could not upgrade the database. Please contact support or restart Dravevan and try again. ";
                        }
                        case DB_CONNECTION_FAILURE: {
                            return "Could not connect to database. This is most likely a database issue. Please fix the database and restart Dravevan. Alternatively, contact support if this problem persists.";
                        }
                        case DB_PROBLEM: {
                            return "Database problem occurred. Please contact support or restart Dravevan and try again.";
                        }
                        // Unlisted codes report the step's exception message; %s renders a null
                        // message as "null".
                        default: {
                            // Shows the message of the exception recorded by the step, not its
                            // type, so different unlisted failures can give the same text.
                            return String.format("%s", currentStep.getException().getMessage());
                        }
                    }
                }
            }
        } else if (state instanceof WizardState) {
            msg = "Configuration wizard is not complete";
        } else if (state instanceof DatabaseErrorState) {
            msg = "Dravevan is unable to connect to database";
        } else if (state instanceof LicenseKeyErrorState) {
            msg = "License key used by Dravevan is invalid";
        } else if (state instanceof LicensingOfflineState) {
            msg = "Dravevan is unable to connect to licensing server";
        } else if (state instanceof LicenseKeyConfirmationState) {
            msg = "Dravevan required new license key confirmation";
        }

        // Reached for state types not listed above, which are logged and answered with a generic
        // text.
        if (msg == null) {
            // The state is logged through its string form, so the log shows which state type had
            // no message.
            log.warn("Unable to resolve error message for state {}", state);
            // This text is also what a caller receives when boot finished and the state read again
            // is OkState.
            msg = "Unable to use Dravevan API";
        }

        return msg;
    }

    /**
     * The service is the only dependency; the matcher is created per instance.
     */
    public StateInterceptor(PublicRestService restService) {
        this.restService = restService;
    }
}
