/*
 * Answers a prompt for ctrl plus a key. The key is taken from stepData by the configured pattern
 * and lowercased, then matched against the VT100Constants entries by control character, and the
 * matching entry's string value is sent. Keys that are not one character, or that have no entry,
 * throw IllegalStateException before anything is written.
 */
package net.dravevan.core.cli.login.resolvers;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.dravevan.core.cli.constants.VT100Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a resolved state for resolving a request to press ctrl plus a character key.
 */
public class CtrlPlusCharRequiredResolver implements StateResolver {

    private static final Logger log = LoggerFactory.getLogger(CtrlPlusCharRequiredResolver.class);

    /**
     * Capture group 1 must hold the requested key; only the first match in stepData is used.
     */
    private final Pattern sequenceDetectionRegex;

    @Override
    public void resolveStep(Expect expect,
                            String deviceAddress,
                            int devicePort,
                            String username,
                            String password,
                            String stepData) throws IOException {

        Matcher matcher = this.sequenceDetectionRegex.matcher(stepData);
        matcher.find();
        // Lowercasing means a prompt showing "C" and one showing "c" lead to the same lookup
        // below.
        String controlKey = matcher.group(1).toLowerCase();

        if (controlKey.length() != 1) {
            throw new IllegalStateException("VT100 control key length was greater than 1");
        }

        VT100Constants sendSequence = null;

        // Linear search over all entries; the first whose control character equals the key is
        // chosen.
        for (VT100Constants sequence : VT100Constants.values()) {
            if (sequence.getControlCharacter().equals(controlKey)) {
                sendSequence = sequence;
                break;
            }
        }

        if (sendSequence == null) {
            // the requested VT100 control key is not in the list of handled control sequences
            throw new IllegalStateException(
                    "Control sequence not found in list of supported control sequences");
        }

        log.trace("'Press ctrl+key to continue' received from '{}:{}', sending 'ctrl+{}'",
                deviceAddress,
                devicePort,
                sendSequence.getControlCharacter());

        // The entry's string value goes out through send, so no line terminator follows it.
        expect.send(sendSequence.getStringValue());
    }

    public CtrlPlusCharRequiredResolver(Pattern sequenceDetectionRegex) {
        this.sequenceDetectionRegex = sequenceDetectionRegex;
    }
}
