/*
 * Holds the outcome of a CLI login run in three fields set once: whether it succeeded, a string of
 * login data and the ordered states passed through.
 */
package net.dravevan.core.cli.login.results;

import java.util.List;

import net.dravevan.core.cli.login.states.States;

/**
 * Container for {@link net.dravevan.core.cli.login.CliLogin} result.
 */
public final class CliLoginResult {
    
    private final boolean loginSuccessful;
    private final String loginData;
    private final List<States> loginSequence;
    
    public boolean isLoginSuccessful() {
        return loginSuccessful;
    }
    
    public String getLoginData() {
        return loginData;
    }
    
    public List<States> getLoginSequence() {
        return loginSequence;
    }
    
    /**
     * The list reference is stored as given and returned unchanged by getLoginSequence, so later
     * changes the caller makes to that list show through this result.
     */
    public CliLoginResult(boolean loginSuccessful, String loginData, final List<States> loginSequence) {
        this.loginSuccessful = loginSuccessful;
        this.loginData = loginData;
        this.loginSequence = loginSequence;
    }
}
