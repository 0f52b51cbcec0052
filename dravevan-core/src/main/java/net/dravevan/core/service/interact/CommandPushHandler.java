/*
 * Sends each line of a command block to an open session and builds one transcript, writing a
 * placeholder wherever the device prompt appeared. pushCommands first reads the current prompt to
 * learn its length. For each line it then sends the line, waits for its echo while allowing for
 * terminal wrapping, reads the output through the paging handler or the grabber, and cleans that
 * output. Errors come back with the partial transcript in a CommandPushResult instead of being
 * thrown.
 */
package net.dravevan.core.service.interact;

import static net.sf.expectit.matcher.Matchers.anyOf;
import static net.sf.expectit.matcher.Matchers.contains;
import static net.sf.expectit.matcher.Matchers.regexp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.Builder;
import net.sf.expectit.Expect;
import net.sf.expectit.ExpectIOException;
import net.sf.expectit.Result;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.formatting.CliOutputFormatter;
import net.dravevan.core.cli.interaction.CliGrabResult;
import net.dravevan.core.cli.interaction.CliOutputGrabber;
import net.dravevan.core.cli.interaction.PagingHandler;
import net.dravevan.core.cli.util.TailingRegexp;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;

import org.springframework.util.StringUtils;

/**
 * Class to perform command-by-command processing of config push
 *
 */
@Builder
final class CommandPushHandler {

    /**
     * Stands in for the device prompt in the transcript, and the trailing space separates it from
     * the echoed command.
     */
    private static final String PROMPT_PLACEHOLDER = "<prompt> ";

    private final int terminalWidth;
    private final String promptRegex;
    private final DeviceFamilySpecification deviceSpecification;
    private final PagingHandler ph;
    private final CliOutputGrabber og;
    /**
     * Set by the first prompt match in pushCommands and updated whenever a command ends at a
     * prompt, so each wrap check uses the prompt most recently seen.
     */
    private int promptLength;

    CommandPushResult pushCommands(Expect expect, String commands, boolean usesPaging) {
        StringBuilder output = new StringBuilder();
        try {
            expect.sendLine();

            Result r = expect.expect(new TailingRegexp(promptRegex));

            promptLength = r.group().length(); //we need to know the length of the prompt to calculate maximum line length
        } catch (ExpectIOException e) {
            // ExpectIOException carries what the session printed before failing, so that text is
            // kept in the transcript.
            return new CommandPushResult(output.toString() + e.getInputBuffer(), e);
        } catch (IOException e) {
            return new CommandPushResult(output.toString(), e);
        }

        output.append(PROMPT_PLACEHOLDER);

        List<String> commandList = new ArrayList<>();

        // The -1 limit keeps empty entries, and only a trailing empty one is dropped, so "a\nb\n"
        // yields a and b while "a\n\nb" keeps the blank line, which is sent as a bare Enter.
        String[] split = commands.split("\\n", -1);
        for (int i = 0; i < split.length; i++) {
            if (i == split.length - 1) {
                if (!split[i].equals("")) {
                    commandList.add(split[i]);
                }
            } else {
                commandList.add(split[i]);
            }
        }

        for (String command : commandList) {
            command = StringUtils.trimTrailingWhitespace(command);

            // Blank lines get no suffix, so they stay a bare Enter.
            if (deviceSpecification.getOutputPagingSuffix() != null && !command.isEmpty()) {
                //append the output paging suffix to every command
                command = command + deviceSpecification.getOutputPagingSuffix().toString();
            }

            CliGrabResult result;
            String cmdOutput;
            try {
                //send Line
                expect.sendLine(command);
                //first we need to match the command we sent
                if (command.length() + promptLength > terminalWidth) {
                    // The prompt takes promptLength columns, so the echo may wrap: for
                    // terminalWidth 80, promptLength 10 and a 75-character command, 85 exceeds 80,
                    // offset is 70, and the echo matches either whole or split by a line break
                    // after 70 characters.
                    int offset = terminalWidth - promptLength;

                    expect.expect(anyOf(
                            contains(command),
                            regexp(Pattern.quote(command.substring(0, offset)) + "(?:\\r\\n|\\n|\\r)" + Pattern.quote(command.substring(offset)))
                    ));
                } else {
                    expect.expect(contains(command));
                }

                output.append(command)
                        .append('\n');

                //then we need to obtain the input to process further
                if (usesPaging) {
                    result = ph.getOutput();

                    cmdOutput = result.getData();
                } else {
                    result = og.getOutput();

                    cmdOutput = result.getData();
                }

                if (result.isPromptMatched()) {
                    promptLength = result.getMatchedPrompt().length(); //update prompt length to match changed prompt
                }
            } catch (PermissionDeniedException e) {
                // The refused command's output and a closing placeholder are added, so the
                // transcript ends the way a finished command's would.
                return new CommandPushResult(output.toString() + e.getOutputBefore() + PROMPT_PLACEHOLDER, e);
            } catch (UnsupportedCommandException e) {
                return new CommandPushResult(output.toString() + e.getOutputBefore() + PROMPT_PLACEHOLDER, e);
            } catch (ExpectIOException e) {
                return new CommandPushResult(output.toString() + e.getInputBuffer(), e);
            } catch (IOException e) {
                return new CommandPushResult(output.toString(), e);
            }

            cmdOutput = result.isExtraTerminationMatched() ? cmdOutput + result.getTerminationData() : cmdOutput; // we add data that caused
            // termination only if it is extra-termination
            cmdOutput = CliOutputFormatter.stripNonprintableCharacters(cmdOutput);
            cmdOutput = CliOutputFormatter.normalizeLineEndings(cmdOutput);
            cmdOutput = CliOutputFormatter.deduplicateLineTermination(cmdOutput);

            cmdOutput = result.isExtraTerminationMatched() ? cmdOutput : CliOutputFormatter.trimTailingWhitespace(cmdOutput);
            //we do not trim the tailing whitespace for extra-termination

            if (usesPaging) {
                // Pagination markers are removed only after the line endings above have been
                // normalised.
                cmdOutput = deviceSpecification.getPaginationRemover().removePagination(cmdOutput);
            }

            // A prompt match means the command finished, so output that is empty or a lone newline
            // is dropped and a placeholder follows; a stop on an extra-termination pattern leaves
            // the transcript at the device's question with no placeholder.
            if (result.isPromptMatched()) {
                if (cmdOutput.equals("")
                        || cmdOutput.equals("\n")
                ) {
                    //ignore empty output
                } else {
                    //trim empty lines on top of the output
                    cmdOutput = CliOutputFormatter.trimEmptyLines(cmdOutput);
                    output.append(cmdOutput);
                }

                output.append(PROMPT_PLACEHOLDER);
            } else {
                output.append(cmdOutput);
            }
        }

        // A null exception marks a push in which every line was sent and answered.
        return new CommandPushResult(output.toString(), null);
    }
}
