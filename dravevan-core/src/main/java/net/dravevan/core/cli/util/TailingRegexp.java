/*
 * Implements an ExpectIt matcher that runs a regular expression only over the last 250 characters
 * of the accumulated input, which keeps each check's cost bounded as output grows. A successful
 * match is reported with offsets translated back to positions in the full input, and the text
 * before the match is returned as the result's before-text.
 */
package net.dravevan.core.cli.util;

import java.util.regex.Pattern;

import net.sf.expectit.Result;
import net.sf.expectit.matcher.Matcher;
import net.sf.expectit.matcher.SimpleResult;

/**
 * Custom Matcher for ExpectIt that searches only the tail (last characters) of the input
 */
public final class TailingRegexp implements Matcher<Result> {

    private static final int DEFAULT_SEARCH_SIZE = 250;

    /**
     * The window is fixed at 250 characters, so a match that starts before the last 250 characters
     * is not found, and anchors such as ^ apply to the start of the tail.
     */
    private final int searchSize = DEFAULT_SEARCH_SIZE;
    private final Pattern pattern;

    public TailingRegexp(String regex) {
        pattern = Pattern.compile(regex);
    }

    public TailingRegexp(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public Result matches(String input, boolean isEof) {
        String inputTail;
        // For example, with 1000 characters of input the tail is characters 750 to 999, which
        // makes tailOffset 750.
        if (input.length() > searchSize) {
            inputTail = input.substring(input.length() - searchSize);
        } else {
            inputTail = input;
        }

        // This is zero when the whole input fits inside the window, so the offsets below are then
        // unchanged.
        int tailOffset = input.length() - inputTail.length();

        java.util.regex.Matcher matcher = pattern.matcher(inputTail);
        // find returns the first match inside the tail, not the last one.
        boolean result = matcher.find();
        if (result) {
            // Cuts the input where the match starts, e.g. "show\nR1#" with match
            // "R1#" gives "show\n".
            int lenBeforeMatch = tailOffset + matcher.start();
            String beforeMatch = input.substring(0, lenBeforeMatch);
            // The anonymous subclass adds tailOffset to every start and end position so that
            // callers see indexes into the full input. Group text comes straight from the tail
            // matcher, since those characters are the same in both strings.
            return new SimpleResult(true, input, beforeMatch, null, false) {
                @Override
                public int start() {
                    return tailOffset + matcher.start();
                }

                @Override
                public int start(int group) {
                    return tailOffset + matcher.start(group);
                }

                @Override
                public int end() {
                    return tailOffset + matcher.end();
                }

                @Override
                public int end(int group) {
                    return tailOffset + matcher.end(group);
                }

                @Override
                public String group() {
                    return matcher.group();
                }

                @Override
                public String group(int group) {
                    return matcher.group(group);
                }

                @Override
                public int groupCount() {
                    return matcher.groupCount();
                }
            };
        } else {
            // On no match the failure result still carries the whole input.
            return SimpleResult.failure(input, false);
        }
    }

    @Override
    public String toString() {
        return "TailingRegexp('" + pattern + "', " + searchSize + ")";
    }
}
