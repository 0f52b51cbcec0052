package net.dravevan.core.cli.login.data;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravevan.core.cli.login.exceptions.CliLoginFailedException;
import net.dravevan.core.cli.login.results.CliLoginStepAnalysisResult;
import net.dravevan.core.cli.login.states.State;
import net.dravevan.core.cli.login.states.States;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The encapsulated state of a single CLI session received data analyzer, which is used during the login process.
 * <p>
 * Internally uses a {@link CliLoginDataCollector} to analyze the currently received data in order to determine
 * the next state that the login process needs to go through to continue to reach a usable state of the device.
 */
public final class CliLoginDataAnalyzer {

    private static final Logger log = LoggerFactory.getLogger(CliLoginDataAnalyzer.class);

    /**
     * Source of new data; matched remainders and unrecognised data are pushed back into it, so the
     * next collectData() call returns them first.
     */
    private final CliLoginDataCollector dataCollector;
    /**
     * Needs an entry for every state any followingStates() can return, or the lookups below fail
     * with a NullPointerException.
     */
    private final Map<States, State> stateMap;

    private final String deviceAddress;

    private final int devicePort;

    private final int expectTimeoutMs;

    /**
     * Analyze the contents of the returned data buffer and determine what login step needs to be taken next.
     * <p>
     * Data collection from the {@link CliLoginDataCollector} will retry until a single next login step can be
     * determined from contents of the {@link CliLoginDataCollector} data collection buffer, or a timeout of
     * {@link #expectTimeoutMs} passes.
     */
    public CliLoginStepAnalysisResult determineNextState(State currentState)
            throws IOException, CliLoginFailedException {
        // Stays null until a state is detected; a null after the loop means the timeout passed and
        // only the fallback states remain.
        States nextState = null;

        StringBuilder currentData = new StringBuilder();

        // optimization to shorten login - if we are only going to one state
        if (currentState.followingStates().size() == 1) {
            // A single follower with no detection regex is accepted without reading any data, so
            // nothing is taken from the collector.
            States candidateNextStateE = currentState.followingStates().iterator().next();
            State candidateNextState = stateMap.get(candidateNextStateE);

            if (candidateNextState.stateDetectionRegex() == null) {
                // the following state has a null State Detection regex so we know it's the next state
                nextState = candidateNextState.state();
            }
        }

        // The timeout is counted from here, not from the last received data, so a device that
        // keeps sending unmatched output still times out.
        long opStart = System.currentTimeMillis();
        while (nextState == null) {
            // Each call blocks until the collector's 1 second interval has passed, so the timeout
            // can be overshot by up to about a second.
            String data = dataCollector.collectData();

            // Empty reads before any data has arrived just poll again; once data exists, an empty
            // read falls through so the timeout check below still runs.
            if (data.length() == 0) {
                if (System.currentTimeMillis() > opStart + expectTimeoutMs) {
                    break;
                } else if (currentData.length() == 0) {
                    continue;
                }
            }

            currentData.append(data);

            // Candidates are tried in followingStates() order and the first match wins, so that
            // order decides between states whose regexes both match.
            for (States candidateNextStateE : currentState.followingStates()) {
                State candidateNextState = stateMap.get(candidateNextStateE);

                // following 2 states are only considered after no other state was detected, skip them here
                if (candidateNextState.state() == States.NO_DATA_RECEIVED
                        || candidateNextState.state() == States.UNKNOWN_DATA_RECEIVED) {
                    continue;
                }

                // check the accumulated data against the candidate state's detection regex
                DataMatch stateCheck = checkStateDetectionRegex(candidateNextState, currentData.toString());
                if (stateCheck.matched()) {
                    nextState = candidateNextStateE;

                    // cropping the data buffer to remove everything before the last of the matched regex
                    dataCollector.addDataToBuffer(currentData.substring(stateCheck.getMatchIndex()));
                    break;
                }
            }

            if (nextState == null) {
                // if state was not found, make sure there is enough time to look for a not-yet-received state
                if (System.currentTimeMillis() > opStart + expectTimeoutMs) {
                    break;
                }
            }
        }

        // handling the special circumstance of a potential 'any-key' login loop
        // wait for more data and make sure the state still matches before accepting it
        if (nextState == States.ANY_KEY_REQUIRED) {
            State anyKeyRequiredState = stateMap.get(States.ANY_KEY_REQUIRED);
            log.trace("{} state detected on '{}:{}', validating input before accepting state",
                    States.ANY_KEY_REQUIRED, deviceAddress, devicePort);

            try {
                // Waits a third of the timeout, e.g. 3000 ms for 9000 ms, then requires the
                // any-key regex to still match the accumulated data plus anything new.
                Thread.sleep(expectTimeoutMs / 3);
            } catch (InterruptedException ignored) {
                // interruption only shortens the wait
            }
            String data = dataCollector.collectData();
            DataMatch stateCheck = checkStateDetectionRegex(anyKeyRequiredState, currentData.toString() + data);

            // On a mismatch everything read goes back to the collector and detection restarts with
            // a fresh timeout, one recursion per retry.
            if (!stateCheck.matched()) {
                // returning the collected data to the buffer so it can be analyzed again
                dataCollector.addDataToBuffer(currentData + data);

                // try and re-detect
                return determineNextState(currentState);
            }
        }

        // if no state was recognized, but NoDataReceived is a potential following state, it is given a chance to
        // pass detection
        if (nextState == null && currentState.followingStates().contains(States.NO_DATA_RECEIVED)) {
            State noDataState = stateMap.get(States.NO_DATA_RECEIVED);
            // Matched against the whole accumulated text, which may be empty after the timeout.
            DataMatch stateCheck = checkStateDetectionRegex(noDataState, currentData.toString());
            if (stateCheck.matched()) {
                nextState = noDataState.state();
            }
        }

        // if no state was recognized, but UNKNOWN_DATA_RECEIVED is a potential following state, it is given a chance
        // to pass detection
        if (nextState == null && currentState.followingStates().contains(States.UNKNOWN_DATA_RECEIVED)) {
            State unknownDataState = stateMap.get(States.UNKNOWN_DATA_RECEIVED);
            DataMatch stateCheck = checkStateDetectionRegex(unknownDataState, currentData.toString());
            if (stateCheck.matched()) {
                nextState = unknownDataState.state();
                // saving current data so it isn't completely lost and can be parsed by next step
                dataCollector.addDataToBuffer(currentData.toString());
            }
        }

        // Reached after the timeout when neither fallback state is a follower or matches.
        if (nextState == null) {
            log.info("No recognizable data received from '{}:{}', timeout: {} ms",
                    deviceAddress,
                    devicePort,
                    expectTimeoutMs);
            log.debug("Length of data in device '{}:{}' login buffer - '{}'",
                    deviceAddress,
                    devicePort,
                    currentData.length());
            // Only the tail is traced; e.g. a 120 character buffer logs characters 70 to 119.
            int bufferOutputLimit = 50;
            if (currentData.length() > bufferOutputLimit) {
                log.trace("Device login buffer contents (last '{}' characters) - '{}'",
                        bufferOutputLimit,
                        currentData.substring(currentData.length() - bufferOutputLimit));
            } else {
                log.trace("Device login buffer contents - '{}'", currentData);
            }
            throw new CliLoginFailedException("No recognizable data received from device, timeout: "
                    + expectTimeoutMs + " ms");
        }

        // The resolver gets the full accumulated text as its step data, not just the chunk that
        // matched.
        return new CliLoginStepAnalysisResult(nextState, currentData.toString());
    }

    /**
     * Iterate over the regex options in current {@link State} and find the last hit of the first matching regex.
     * <p>
     * If no regex hit is found, {@code DataMatch.failedMatch} is returned, if any are found
     * {@code DataMatch.successfulMatch} is returned with the end index of the last match.
     */
    private DataMatch checkStateDetectionRegex(State candidateNextState, String data) {
        // A state without a detection regex never matches here; it can only be chosen by the
        // single-follower shortcut.
        if (candidateNextState.stateDetectionRegex() == null) {
            return DataMatch.failedMatch();
        }

        for (Pattern p : candidateNextState.stateDetectionRegex()) {
            Matcher m = p.matcher(data);
            // Patterns are tried in order and the first one with any hit is used; later patterns
            // are skipped even if they match further along.
            if (m.find()) {
                // The result is the end of the last hit of that pattern, e.g. hits ending at 8 and
                // 20 give 20.
                int lastMatchEnd = m.end();
                while (m.find()) {
                    lastMatchEnd = m.end();
                }
                return DataMatch.successfulMatch(lastMatchEnd);
            }
        }

        return DataMatch.failedMatch();
    }

    public CliLoginDataAnalyzer(CliLoginDataCollector dataCollector,
                                Map<States, State> stateMap,
                                String deviceAddress,
                                int devicePort,
                                int expectTimeoutMs) {
        this.dataCollector = dataCollector;
        this.stateMap = stateMap;

        this.deviceAddress = deviceAddress;
        this.devicePort = devicePort;

        this.expectTimeoutMs = expectTimeoutMs;
    }

    /**
     * Holds a match end index, or -1 for no match; an end index is never negative, so an end of 0
     * still counts as a match.
     */
    private static class DataMatch {

        private final int matchIndex;

        private DataMatch(int matchIndex) {
            this.matchIndex = matchIndex;
        }

        static DataMatch successfulMatch(int matchIndex) {
            return new DataMatch(matchIndex);
        }

        static DataMatch failedMatch() {
            return new DataMatch(-1);
        }

        boolean matched() {
            return matchIndex != -1;
        }

        public int getMatchIndex() {
            return matchIndex;
        }
    }
}
