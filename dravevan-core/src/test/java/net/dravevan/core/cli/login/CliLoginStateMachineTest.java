/*
 * Drives CliLoginStateMachine against a ScriptedDevice that first prints a banner and a user-name
 * prompt, then answers each line the machine sends with the reply mapped to that line. One run
 * uses an accepted password and one a refused password. Each run checks the success flag, the
 * recorded sequence of states and the collected login data.
 */
package net.dravevan.core.cli.login;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.Map;

import net.dravevan.core.ScriptedDevice;
import net.dravevan.core.cli.login.results.CliLoginResult;
import net.dravevan.core.cli.login.states.States;

import org.junit.Test;

public class CliLoginStateMachineTest {

    private static final String BANNER = "\r\n*** Authorized access only ***\r\n\r\n";

    /**
     * Uses a 3000 ms timeout and the credentials admin/secret, which are the keys of every replies
     * map below. The try-with-resources closes the scripted session once login returns.
     */
    private static CliLoginResult login(Map<String, String> replies) throws Exception {
        try (ScriptedDevice device = new ScriptedDevice(BANNER + "User Name: ", replies)) {
            return new CliLoginStateMachine(device.getExpect(), 3000, "localhost", 22, "admin", "secret").login();
        }
    }

    @Test
    public void bannerUsernamePasswordAndPromptLogIn() throws Exception {
        Map<String, String> replies = new HashMap<>();
        replies.put("admin", "Password: ");
        replies.put("secret", "\r\nRouter>");

        CliLoginResult result = login(replies);

        assertThat(result.isLoginSuccessful()).isTrue();
        assertThat(result.getLoginSequence()).containsSubsequence(States.USERNAME_REQUIRED, States.PASSWORD_REQUIRED,
                States.PROMPT_DETECTED, States.AUTHENTICATED);
        // the drivers' phase 1 analysis reads the banner and the prompt from the login data
        assertThat(result.getLoginData()).contains("Authorized access only").endsWith("Router>");
    }

    @Test
    public void refusedPasswordFailsTheLogin() throws Exception {
        Map<String, String> replies = new HashMap<>();
        replies.put("admin", "Password: ");
        // The refusal ends on a fresh user-name prompt rather than a device prompt, so the machine
        // must not reach AUTHENTICATED.
        replies.put("secret", "\r\n% Login invalid\r\n\r\nUser Name: ");

        CliLoginResult result = login(replies);

        assertThat(result.isLoginSuccessful()).isFalse();
        assertThat(result.getLoginSequence()).doesNotContain(States.AUTHENTICATED);
    }
}
