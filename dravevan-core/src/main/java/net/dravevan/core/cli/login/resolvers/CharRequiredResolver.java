/*
 * Answers a prompt that names a specific key by pulling that key out of stepData with the
 * configured pattern and sending it as a single character with no line terminator.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving a request to press a specific character key.
 */
public class CharRequiredResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(CharRequiredResolver.class);

    /**
     * Capture group 1 must hold the requested key; only the first match in stepData is read.
     */
    private final Pattern charDetectionRegex;

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData) throws IOException {

        Matcher matcher = this.charDetectionRegex.matcher(stepData);
        // If the pattern has no match in stepData, the following group(1) call throws
        // IllegalStateException from java.util.regex.
        matcher.find();
        String sendKey = matcher.group(1);

        // Any capture that is not exactly one character, including an empty one, is rejected
        // before anything is sent to the device.
        if (sendKey.length() != 1) {
            throw new IllegalStateException("Key press needed to continue length was greater than 1");
        }

        log.trace("'Press key to continue' received from '{}:{}', sending '{}'",
                deviceAddress,
                devicePort,
                sendKey);

        expect.send(sendKey);
    }

    public CharRequiredResolver(Pattern charDetectionRegex) {
        this.charDetectionRegex = charDetectionRegex;
    }
}
