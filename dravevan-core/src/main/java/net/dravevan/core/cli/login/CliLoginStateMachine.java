/*
 * Drives a device CLI login as a loop over State objects keyed by States values. The constructor
 * builds the full state map once. login then starts from the connected state and, on each step,
 * asks a CliLoginDataAnalyzer for the next state; the analyzer reads through a
 * CliLoginDataCollector on the shared Expect. It then runs that state's resolver with the Expect,
 * the credentials and the data just read. The retrieved text and the visited states accumulate in
 * loginData and loginSequence, and per-state visit limits are counted against that sequence. IO
 * failures in either the analyzer or a resolver are rethrown as CliLoginFailedException.
 */
package net.dravevan.core.cli.login;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.login.data.CliLoginDataAnalyzer;
import net.dravevan.core.cli.login.data.CliLoginDataCollector;
import net.dravevan.core.cli.login.exceptions.CliLoginFailedException;
import net.dravevan.core.cli.login.results.CliLoginResult;
import net.dravevan.core.cli.login.results.CliLoginStepAnalysisResult;
import net.dravevan.core.cli.login.states.AnyKeyRequiredState;
import net.dravevan.core.cli.login.states.AuthFailedState;
import net.dravevan.core.cli.login.states.AuthenticatedState;
import net.dravevan.core.cli.login.states.BannerState;
import net.dravevan.core.cli.login.states.CharRequiredState;
import net.dravevan.core.cli.login.states.ConnectedState;
import net.dravevan.core.cli.login.states.CtrlPlusCharRequiredState;
import net.dravevan.core.cli.login.states.EnterRequiredState;
import net.dravevan.core.cli.login.states.InvalidLoginState;
import net.dravevan.core.cli.login.states.LicenseDisplayState;
import net.dravevan.core.cli.login.states.MenuState;
import net.dravevan.core.cli.login.states.NoDataReceivedState;
import net.dravevan.core.cli.login.states.PasswordChangeState;
import net.dravevan.core.cli.login.states.PasswordRequiredState;
import net.dravevan.core.cli.login.states.PromptState;
import net.dravevan.core.cli.login.states.State;
import net.dravevan.core.cli.login.states.States;
import net.dravevan.core.cli.login.states.UnknownDataReceivedState;
import net.dravevan.core.cli.login.states.UsernameRequiredState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>CliLoginStateMachine</code> implements the device CLI login process, executing each
 * {@link State} and determining the next state using the {@link CliLoginDataAnalyzer}.
 * <p>
 * The state execution ends when a state has no {@link State#followingStates()}; the login is successful if the
 * last state in the {@link #loginSequence} is {@link States#AUTHENTICATED}.
 * <p>
 * All data retrieved during login is stored in the {@link #loginData}, which is then provided to
 * interested parties in {@link CliLoginResult}.
 *
 * @see State
 * @see CliLoginDataAnalyzer
 * @see States
 * @see CliLoginResult
 */
public final class CliLoginStateMachine {

    private static final Logger log = LoggerFactory.getLogger(CliLoginStateMachine.class);

    private final Expect expect;

    /**
     * Handed to the analyzer; this class does not apply the timeout itself.
     */
    private final int expectTimeoutMs;

    private final String deviceAddress;

    private final int devicePort;

    /**
     * The credentials go only to state resolvers, never to the analyzer.
     */
    private final String username;

    private final String password;

    /**
     * Built once per instance; every next state in login is looked up here.
     */
    private final Map<States, State> stateMap;

    /**
     * login only appends to loginData and loginSequence and never clears them.
     */
    private StringBuilder loginData;

    private List<States> loginSequence;

    public CliLoginStateMachine(Expect expect, int expectTimeoutMs, String deviceAddress, int devicePort,
                                String username, String password) {
        this.stateMap = generateStateMap();
        this.loginData = new StringBuilder();
        this.loginSequence = new ArrayList<>();

        this.expect = expect;
        this.expectTimeoutMs = expectTimeoutMs;
        this.deviceAddress = deviceAddress;
        this.devicePort = devicePort;

        this.username = username;
        this.password = password;
    }

    public CliLoginResult login() throws CliLoginFailedException {
        // The connected state is recorded before any data is read, so its visit counts toward its
        // own limit like any other entry.
        State currentState = stateMap.get(States.CONNECTED);

        log.debug("CLI login process for '{}:{}' starting in {} state", deviceAddress, devicePort,
                currentState.state());

        // insert the initial state (ConnectedState) in sequence
        loginSequence.add(currentState.state());

        CliLoginDataCollector loginDataCollector = new CliLoginDataCollector(expect);

        CliLoginDataAnalyzer loginDataAnalyzer = new CliLoginDataAnalyzer(loginDataCollector, stateMap,
                deviceAddress, devicePort, expectTimeoutMs);

        // The loop stops as soon as the current state returns null from followingStates, which
        // marks it as terminal.
        while (currentState.followingStates() != null) {
            CliLoginStepAnalysisResult result;
            try {
                result = loginDataAnalyzer.determineNextState(currentState);
            } catch (IOException ioe) {
                throw new CliLoginFailedException(ioe);
            }
            // Each step's retrieved text is appended in order, building the transcript returned in
            // the result.
            loginData.append(result.getRetrievedData());

            State nextState = stateMap.get(result.getNextState());

            // track that the same step was not executed more often than its limit allows
            loginSequence.add(nextState.state());

            // The count includes the entry just added, so with a limit of 2 the third visit to a
            // state exceeds it.
            if (Collections.frequency(loginSequence, nextState.state()) > nextState.stepExecutionLimit()) {
                // Without a fallback state, exceeding the limit ends the login with an exception
                // rather than a result marked as failed.
                if (nextState.onStepExecutionLimit() == null) {
                    log.info("CLI login to '{}:{}' failed, limit for '{}' reached", deviceAddress, devicePort,
                            nextState.state());

                    // the same step has come up too many times, we failed to login
                    throw new CliLoginFailedException("Step limit for login step '" + nextState.state() + "' reached");
                } else {
                    // there is a follow-up step defined in case of this state hitting the execution limit

                    nextState = stateMap.get(nextState.onStepExecutionLimit());
                    // The fallback is recorded right after the state that hit its limit, so both
                    // appear in the sequence; the fallback's own visit count is not checked on
                    // this step.
                    loginSequence.add(nextState.state());
                }
            }

            log.debug("CLI login process for '{}:{}' moving to {} state", deviceAddress, devicePort,
                    nextState.state());

            currentState = nextState;

            // A state without a resolver only moves the machine; one with a resolver receives the
            // data read on the step that led to it.
            if (currentState.stateResolver() != null) {
                // execute any step-specific data processing routines
                try {
                    currentState.stateResolver().resolveStep(
                            expect,
                            deviceAddress,
                            devicePort,
                            username,
                            password,
                            result.getRetrievedData());
                } catch (IOException ioe) {
                    throw new CliLoginFailedException(ioe);
                }
            }
        }

        // Success depends only on the last recorded state, so any other terminal state returns a
        // result with success false instead of throwing.
        return new CliLoginResult(
                loginSequence.get(loginSequence.size() - 1) == States.AUTHENTICATED,
                loginData.toString(),
                loginSequence);
    }

    /**
     * Creates one instance of each of the 17 states and shares the map with the analyzer; if two
     * states returned the same States value, the later put would replace the earlier one.
     */
    private static Map<States, State> generateStateMap() {
        Map<States, State> stateMap = new LinkedHashMap<>();

        // instantiate all states
        State connectedState = new ConnectedState();
        State noDataReceivedState = new NoDataReceivedState();
        State unknownDataReceivedState = new UnknownDataReceivedState();
        State invalidLoginState = new InvalidLoginState();
        State usernameRequiredState = new UsernameRequiredState();
        State passwordRequiredState = new PasswordRequiredState();
        State anyKeyRequiredState = new AnyKeyRequiredState();
        State enterRequiredState = new EnterRequiredState();
        State charRequiredState = new CharRequiredState();
        State ctrlPlusCharRequiredState = new CtrlPlusCharRequiredState();
        State licenseDisplayState = new LicenseDisplayState();
        State passwordChangeState = new PasswordChangeState();
        State bannerState = new BannerState();
        State menuState = new MenuState();
        State promptState = new PromptState();
        State authFailedState = new AuthFailedState();
        State authenticatedState = new AuthenticatedState();

        // map each state by its enum value, keeping the insertion order
        stateMap.put(connectedState.state(), connectedState);
        stateMap.put(noDataReceivedState.state(), noDataReceivedState);
        stateMap.put(unknownDataReceivedState.state(), unknownDataReceivedState);
        stateMap.put(invalidLoginState.state(), invalidLoginState);
        stateMap.put(usernameRequiredState.state(), usernameRequiredState);
        stateMap.put(passwordRequiredState.state(), passwordRequiredState);
        stateMap.put(anyKeyRequiredState.state(), anyKeyRequiredState);
        stateMap.put(enterRequiredState.state(), enterRequiredState);
        stateMap.put(charRequiredState.state(), charRequiredState);
        stateMap.put(ctrlPlusCharRequiredState.state(), ctrlPlusCharRequiredState);
        stateMap.put(licenseDisplayState.state(), licenseDisplayState);
        stateMap.put(passwordChangeState.state(), passwordChangeState);
        stateMap.put(bannerState.state(), bannerState);
        stateMap.put(menuState.state(), menuState);
        stateMap.put(promptState.state(), promptState);
        stateMap.put(authFailedState.state(), authFailedState);
        stateMap.put(authenticatedState.state(), authenticatedState);

        return stateMap;
    }
}
