package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.extern.slf4j.Slf4j;
import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.util.TailingRegexp;

/**
 * A class intended for simple one-off device output retrieval.<br><br>
 *
 * This class is used to retrieve any output produced by the device after a command.
 * Whenever the result to be retrieved is expected to include paging, the {@link PagingHandler} class should be used.
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class CliOutputGrabber implements CliGrabber {

    /**
     * Only the start of the output is checked for error messages. For example, with 1000
     * characters received, only characters 0 to 249 are checked, so an error text further down
     * does not abort.
     */
    private static final int ERROR_SEARCH_CHAR_LIMIT = 250;

    /**
     * Expect instance used for device communication.
     */
    private final Expect expect;

    /**
     * The prompt regex to use for validating prompt match.
     */
    private final String promptRegex;

    /**
     * Any additional termination regexes which we might encounter as valid output.
     */
    private final Set<Pattern> extraTerminationRegex;


    /**
     * Retrieve device output with termination based on prompt-matching, extra-matching or invalid command
     *
     * @return Retrieved output
     * @throws IOException if anything goes wrong during I/O communication with device
     */
    @Override
    public CliGrabResult getOutput() throws IOException {

        final TailingRegexp prompt = new TailingRegexp(promptRegex);
        final TailingRegexp proVisionWarning = new TailingRegexp(CliConstants.PROVISION_ENHANCED_SECURITY_MODE_WARNING);
        final CliGrabResult grabResult = new CliGrabResult();

        List<Matcher> matcherList = new ArrayList<>();
        // Order matters: results are read by index, with 0 for the prompt and 1 for the ProVision
        // warning. Extra termination matchers follow from index 2.
        matcherList.add(prompt);
        matcherList.add(proVisionWarning);

        if (extraTerminationRegex != null) {
            for (Pattern terminationRegex : extraTerminationRegex) {
                matcherList.add(new TailingRegexp(terminationRegex));
            }
        }

        Matcher[] matchers = matcherList.toArray(new Matcher[0]);
        Matcher<MultiResult> compositeMatcher = Matchers.anyOf(matchers);

        MultiResult result = expect.expect(compositeMatcher);

        // confirm the ProVision enhanced security mode warning and wait for the output again
        if (result.getResults().get(1).isSuccessful()) {
             // Sent without a newline.
             expect.send("y");

             // Dropped so the second wait ends only on the prompt or an extra termination. A
             // second warning is not confirmed again.
             matcherList.remove(proVisionWarning);

             matchers = matcherList.toArray(new Matcher[0]);
             compositeMatcher = Matchers.anyOf(matchers);

             result = expect.expect(compositeMatcher);
        }

        // Text before the match, so the prompt or terminator itself is excluded.
        final String receivedData = result.getBefore();
        String dataToAnalyze;

        if (receivedData.length() > ERROR_SEARCH_CHAR_LIMIT) {
            dataToAnalyze = receivedData.substring(0, ERROR_SEARCH_CHAR_LIMIT);
        }

        else {
            dataToAnalyze = receivedData;
        }

        // Permission denied is checked first, so it wins when both patterns match. Both exceptions
        // carry the full output, not just the checked part.
        if (CliConstants.PERMISSION_DENIED_REGEX.matcher(dataToAnalyze).find()) {

            log.debug("Permission denied detection matched during device communication");

            throw new PermissionDeniedException("Permission to this command denied by device", receivedData);
        }

        // if invalid command regex matches, abort
        else if (CliConstants.INVALID_COMMAND_REGEX.matcher(dataToAnalyze).find()) {

            log.debug("Invalid command detection matched during device communication");

            throw new UnsupportedCommandException("Command not supported by device", receivedData);
        }

        // detect whether the prompt or an extra termination regex matched
        if (!result.getResults().get(0).isSuccessful()) {

            grabResult.setExtraTerminationMatched(true);

            for (Result r : result.getResults()) {
                if (r.isSuccessful()) {
                    grabResult.setMatchedExtraTermination(r.group());

                    break;
                }
            }
        }

        else {
            grabResult.setPromptMatched(true);
            grabResult.setMatchedPrompt(result.getResults().get(0).group());

        }

        // Always one page; no paging is handled here.
        grabResult.setPagesRetrieved(1);
        grabResult.setData(receivedData);

        return grabResult;
    }
}
