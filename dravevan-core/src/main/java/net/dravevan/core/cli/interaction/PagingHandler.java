/*
 * Reads command output from an interactive CLI session page by page through an expectit Expect. It
 * sends a next-page keystroke each time a pagination marker appears, and stops at the prompt or at
 * one of the optional extra termination patterns. getPagedOutput does the reading and builds a
 * CliGrabResult. getOutput returns that result with the pagination markers kept, while
 * findInPagedOutput drops them and runs caller-supplied matchers over the joined text. A
 * security-mode warning seen on the first read is answered with "y", and reading is cancelled with
 * an exception once the page count reaches the configured limit.
 */
package net.dravevan.core.cli.interaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.expectit.Expect;
import net.sf.expectit.MultiResult;
import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.Matchers;
import net.dravevan.core.cli.constants.CliConstants;
import net.dravevan.core.cli.exceptions.PagingLimitReachedException;
import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.cli.util.TailingRegexp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagingHandler implements CliFinder, CliGrabber {

    private static final Logger log = LoggerFactory.getLogger(PagingHandler.class);


    /**
     * Page number on which a pagination marker triggers the cancel; output that reaches the prompt
     * on that page still succeeds.
     */
    private final int pagingLimit;

    private final Expect expect;

    private final String promptRegex;

    private final Pattern paginationRegex;

    /**
     * May be null, in which case only the prompt and the pagination marker end a read; the set's
     * iteration order decides which extra pattern is reported when more than one matches.
     */
    private final Set<Pattern> extraTerminationRegex;

    private final String nextPageCommand;

    PagingHandler(Expect expect, String promptRegex, Pattern paginationRegex, Set<Pattern> extraTerminationRegex,
                  String nextPageCommand, Integer pagingLimit) {
        this.expect = expect;
        this.promptRegex = promptRegex;
        this.paginationRegex = paginationRegex;
        this.extraTerminationRegex = extraTerminationRegex;

        // A null limit falls back to CliConstants.DEFAULT_PAGING_LIMIT and a null next-page
        // command to a single space; the other arguments are stored as given.
        if (pagingLimit != null) {
            this.pagingLimit = pagingLimit;
        } else {
            this.pagingLimit = CliConstants.DEFAULT_PAGING_LIMIT;
        }

        if (nextPageCommand == null) {
            this.nextPageCommand = " ";
        } else {
            this.nextPageCommand = nextPageCommand;
        }
    }

    @Override
    public net.sf.expectit.Result findInPagedOutput(Matcher... matchers) throws IOException {
        // Delegates with no pre-check pattern, so only the matchers decide the result.
        return findInPagedOutput(null, matchers);
    }

    @Override
    public net.sf.expectit.Result findInPagedOutput(Pattern checkRegex, Matcher... matchers) throws IOException {
        // Returns null when the device reports the command as unsupported, when checkRegex is
        // given but not found in the output, or when no matcher succeeds; otherwise the first
        // successful matcher in argument order wins.
        String output;
        try {
            // Pagination markers are left out, so the matchers see only the page contents.
            output = getPagedOutput(false).getData();
        } catch (UnsupportedCommandException uce) {
            return null;
        }

        if (checkRegex != null) {
            java.util.regex.Matcher matcher = checkRegex.matcher(output);
            if (!matcher.find()) {
                return null;
            }
        }

        for (Matcher matcher : matchers) {
            // The whole joined output is handed to each matcher at once, with the end-of-input
            // flag set because no more data follows.
            net.sf.expectit.Result result = matcher.matches(output, true);
            if (result.isSuccessful()) {
                return result;
            }
        }

        return null;
    }

    @Override
    public CliGrabResult getOutput() throws IOException {
        return getPagedOutput(true);
    }

    CliGrabResult getPagedOutput(boolean includePagination) throws IOException {
        TailingRegexp prompt = new TailingRegexp(promptRegex),
                pagination = new TailingRegexp(paginationRegex);

        TailingRegexp proVisionWarning = new TailingRegexp(CliConstants.PROVISION_ENHANCED_SECURITY_MODE_WARNING);

        CliGrabResult grabResult = new CliGrabResult();

        StringBuilder sb = new StringBuilder();

        // Matcher order is fixed, and later code reads the results by index: 0 is the prompt, 1
        // the pagination marker, 2 the security-mode warning until it is removed, and the extra
        // terminations follow.
        List<Matcher> matcherList = new ArrayList<>();
        matcherList.add(prompt);
        matcherList.add(pagination);
        matcherList.add(proVisionWarning);

        if (extraTerminationRegex != null) {
            for (Pattern terminationRegex : extraTerminationRegex) {
                matcherList.add(new TailingRegexp(terminationRegex));
            }
        }

        Matcher[] matchers = matcherList.toArray(new Matcher[0]);
        Matcher<MultiResult> compositeMatcher = Matchers.anyOf(matchers);

        int pagesReceived = 0;

        // The warning matcher is kept only until the first counted read; after that, warning text
        // is just part of the output.
        boolean provisionSecurityWarningMatcherPresent = true;

        while (true) {
            MultiResult result = expect.expect(compositeMatcher);

            if (++pagesReceived == 1) {
                if (!result.getResults().get(0).isSuccessful()) {
                    if (provisionSecurityWarningMatcherPresent && result.getResults().get(2).isSuccessful()) {
                        // Answering the warning does not count as a page, so the counter is
                        // decremented and the loop waits again without the warning matcher; the
                        // text before the warning is not appended to the output.
                        expect.send("y");
                        --pagesReceived;

                        matcherList.remove(proVisionWarning);
                        provisionSecurityWarningMatcherPresent = false;
                        matchers = matcherList.toArray(new Matcher[0]);
                        compositeMatcher = Matchers.anyOf(matchers);
                        continue;
                    } else {
                        // The first read was a real page or a termination, so the warning matcher
                        // is dropped for later reads; the current result still holds an
                        // unsuccessful index-2 slot, which the scan below skips.
                        matcherList.remove(proVisionWarning);
                        provisionSecurityWarningMatcherPresent = false;
                        matchers = matcherList.toArray(new Matcher[0]);
                        compositeMatcher = Matchers.anyOf(matchers);
                    }
                } else {
                    // output ended at the prompt right away, check whether the device rejected the command
                    String receivedData = result.getBefore();
                    // Permission is checked before command validity, so text matching both
                    // patterns raises PermissionDeniedException.
                    if (CliConstants.PERMISSION_DENIED_REGEX.matcher(receivedData).find()) {
                        log.debug("Permission denied detection matched during device communication");
                        throw new PermissionDeniedException("Permission to this command denied by device", receivedData);
                    }
                    if (CliConstants.INVALID_COMMAND_REGEX.matcher(receivedData).find()) {
                        log.debug("Invalid command detection matched during device communication");
                        throw new UnsupportedCommandException("Command not supported by device", receivedData);
                    }
                }
            }

            sb.append(result.getBefore());

            // A read without a pagination marker ends the loop: it stopped at the prompt or, if
            // that also failed, at an extra termination pattern.
            if (!result.getResults().get(1).isSuccessful()) {
                if (!result.getResults().get(0).isSuccessful()) {
                    // neither pagination nor prompt matched, so an extra termination matched
                    grabResult.setExtraTerminationMatched(true);
                    grabResult.setTerminationData(result.group());

                    // Index 2 is either the first extra pattern or, on a first read, the
                    // unsuccessful warning slot, so starting there finds the first matching extra
                    // pattern in list order.
                    for (int i = 2; i < result.getResults().size(); i++) {
                        Result r = result.getResults().get(i);
                        if (r.isSuccessful()) {
                            grabResult.setMatchedExtraTermination(r.group());
                            break;
                        }
                    }
                } else {
                    grabResult.setPromptMatched(true);
                    grabResult.setTerminationData(result.group());
                    grabResult.setMatchedPrompt(result.getResults().get(0).group());
                }

                break;
            } else if (includePagination) {
                sb.append(result.group());
            }

            // Reached only after a pagination marker; with a limit of 3, pages one and two get the
            // next-page command and the third marker triggers the cancel.
            if (pagesReceived == pagingLimit) {
                log.debug("Paging limit ({}) reached", pagingLimit);

                // After the cancel sequence the code waits for either the prompt or another
                // pagination marker; in the latter case it sends "q" and waits for the prompt
                // before raising the exception.
                expect.send(CliConstants.DEFAULT_CANCEL_SEQUENCE);
                MultiResult mr = expect.expect(Matchers.anyOf(prompt, pagination));
                if (mr.getResults().get(1).isSuccessful()) {
                    expect.send("q");
                    expect.expect(prompt);
                }

                throw new PagingLimitReachedException("Paging limit (" + pagingLimit + ") reached");
            }

            expect.send(nextPageCommand);
        }

        log.trace("Retrieved {} page(s) of data", pagesReceived);

        // The count includes the final read that ended the output, but not an answered warning.
        grabResult.setPagesRetrieved(pagesReceived);
        grabResult.setData(sb.toString());

        return grabResult;
    }

    /**
     * Entry point for construction, since both the handler and builder constructors are
     * package-private.
     */
    public static PagingHandlerBuilder builder() {
        return new PagingHandlerBuilder();
    }

    public static class PagingHandlerBuilder {
        private Expect expect;
        private String promptRegex;
        private Pattern paginationRegex;
        private Set<Pattern> extraTerminationRegex;
        private String nextPageCommand;
        private Integer pagingLimit;

        PagingHandlerBuilder() {
        }

        public PagingHandlerBuilder expect(Expect expect) {
            this.expect = expect;
            return this;
        }

        public PagingHandlerBuilder promptRegex(String promptRegex) {
            this.promptRegex = promptRegex;
            return this;
        }

        public PagingHandlerBuilder paginationRegex(Pattern paginationRegex) {
            this.paginationRegex = paginationRegex;
            return this;
        }

        public PagingHandlerBuilder extraTerminationRegex(Set<Pattern> extraTerminationRegex) {
            this.extraTerminationRegex = extraTerminationRegex;
            return this;
        }

        public PagingHandlerBuilder nextPageCommand(String nextPageCommand) {
            this.nextPageCommand = nextPageCommand;
            return this;
        }

        public PagingHandlerBuilder pagingLimit(Integer pagingLimit) {
            this.pagingLimit = pagingLimit;
            return this;
        }

        /**
         * Unset fields are passed as null; the constructor supplies defaults only for the paging
         * limit and the next-page command.
         */
        public PagingHandler build() {
            return new PagingHandler(expect, promptRegex, paginationRegex, extraTerminationRegex, nextPageCommand, pagingLimit);
        }

        public String toString() {
            return "PagingHandler.PagingHandlerBuilder(expect=" + expect + ", promptRegex=" + promptRegex + ", paginationRegex=" + paginationRegex + ", extraTerminationRegex=" + extraTerminationRegex + ", nextPageCommand=" + nextPageCommand + ", pagingLimit=" + pagingLimit + ")";
        }
    }
}
