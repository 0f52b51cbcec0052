/*
 * Pairs the state chosen for the next login step with the data read while analysing the current
 * step; both values are set at construction and only read afterwards.
 */
package net.dravevan.core.cli.login.results;

import net.dravevan.core.cli.login.states.States;

/**
 * Container for {@link net.dravevan.core.cli.login.CliLogin} CLI login single-step result.
 */
public final class CliLoginStepAnalysisResult {
    
    private final States nextState;
    private final String retrievedData;
    
    public States getNextState() {
        return nextState;
    }
    
    public String getRetrievedData() {
        return retrievedData;
    }
    
    public CliLoginStepAnalysisResult(States nextState, String retrievedData) {
        this.nextState = nextState;
        this.retrievedData = retrievedData;
    }
}
