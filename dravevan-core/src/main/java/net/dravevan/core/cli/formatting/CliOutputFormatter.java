package net.dravevan.core.cli.formatting;

import net.sf.expectit.filter.Filters;

import lombok.extern.slf4j.Slf4j;

/**
 * Utility class providing formatting to output text received over CLI connection
 */
@Slf4j
public final class CliOutputFormatter {

    /**
     * Strip non printable characters from string
     *
     * @param input - input string for characters removal
     * @return string without non printable characters
     */
    public static String stripNonprintableCharacters(String input) {
        return Filters.NON_PRINTABLE_PATTERN.matcher(input).replaceAll("");
    }

    /**
     * Normalize new lines to '\n'.
     *
     * @param input - input string for new lines normalization
     * @return input string after normalization
     */
    public static String normalizeLineEndings(String input) {
        input = input.replace("\r\n", "\n");
        input = input.replace("\r", "\n");
        return input;
    }

    /**
     * Finds the shortest run of consecutive new lines (LF) in the input and, if it is longer than one,
     * replaces every occurrence of a run of that length with a single newline
     *
     * @param input string for deduplication
     * @return input with new line runs shortened
     */
    public static String deduplicateLineTermination(String input) {
        // shortcut for faster processing
        if (!input.contains("\n")) return input;

        // An input of only single newlines gives commonCount 1 and returns unchanged. Example:
        // "a\n\nb\n\n\nc" has runs of 2 and 3, so commonCount is 2.
        int i = 0;
        int commonCount = Integer.MAX_VALUE;
        StringBuilder sb = new StringBuilder(input);
        while (true) {
            i = sb.indexOf("\n", i);
            if (i == -1) break;
            int lineCount = 1;
            while (i + lineCount != sb.length() && sb.charAt(i + lineCount) == '\n') lineCount++;
            // Skips the whole run so its later newlines are not counted again as shorter runs. A
            // run at the very end of the input counts too.
            i += lineCount;
            if (lineCount < commonCount) commonCount = lineCount;
        }
        if (commonCount == 1) return input;
        StringBuilder spacing = new StringBuilder();
        for (int j = 0; j < commonCount; j++) spacing.append('\n');
        // Replacement is non-overlapping and runs left to right. In the example the run of 3
        // becomes 2: "a\n\nb\n\n\nc" gives "a\nb\n\nc".
        return input.replace(spacing.toString(), "\n");
    }


    /**
     * Removes trailing whitespace from output received from device
     *
     * @param input received output from resource
     * @return same output without trailing white spaces
     */
    public static String trimTailingWhitespace(String input) {
        // Removes only spaces and tabs before each '\n' and at the end. A '\r' is kept, so "a
        // \r\n" stays unchanged. Example: "a \t\nb  " gives "a\nb".
        int i = 0;
        StringBuilder sb = new StringBuilder(input);
        while (true) {
            int lineIndex = sb.indexOf("\n", i);
            if (lineIndex == -1) {
                i = sb.length();
            } else {
                i = lineIndex;
            }
            int removedWsCount = 0;
            // Stops at index 0, so a line made only of blanks is emptied without going past the
            // start of the buffer.
            while (i != 0) {
                i--;
                if (sb.charAt(i) != ' ' && sb.charAt(i) != '\t') break;
                sb.deleteCharAt(i);
                removedWsCount++;
            }
            if (lineIndex == -1) {
                break;
            }
            // Deleting removedWsCount chars moved the newline left by that amount. The next search
            // starts just after its new position.
            i = lineIndex - removedWsCount + 1;
        }
        return sb.toString();
    }

    /**
     * Remove the first line (up to and including the first new line) from the output
     *
     * @param output - to be formatted
     * @return formatted output
     */
    public static String trimFirstLine(String output) {
        if (!output.contains("\n")) return output;

        // 10 is '\n'. If the only newline is the last char, the result is the empty string.
        return output.substring(output.indexOf(10) + 1);
    }

    /**
     * Remove everything following the last new line of the output
     *
     * @param input output to trim
     * @return trimmed output
     */
    public static String trimEndToLastNewline(String input) {
        if (!input.contains("\n")) return input;

        // Keeps the last newline itself, so the result ends with '\n'.
        return input.substring(0, input.lastIndexOf(10) + 1);
    }

    /**
     * Strip empty lines from beginning and ending of backup data
     * <br><br>
     * prerequisite: output should not contain any "\r"
     *
     * @param output to trim empty lines from
     * @return same script w/o empty lines at the beginning or ending, terminated by a single new line
     */
    public static String trimEmptyLines(String output) {
        if (!output.contains("\n")) return output;

        output = trimBeginningEmptyLines(output);
        output = trimEndingEmptyLines(output);
        // Always appends one newline when the input had any newline: "\n\n" gives "\n". Input
        // without a newline is returned without one.
        return output + "\n";
    }

    /**
     * Strip empty lines from beginning of backup data
     * <br><br>
     * prerequisite: output should not contain any "\r"
     *
     * @param data - original backup data
     * @return same script with empty lines at the beginning removed
     */
    public static String trimBeginningEmptyLines(String data) {
        if (!data.contains("\n")) return data;

        if (data.equals("\n")) return "";
        log.trace("Stripping empty lines from beginning of backup");
        // Removes only '\n' chars, so a leading line of spaces counts as content and stops the
        // trim.
        while (!data.isEmpty() && data.charAt(0) == '\n') {
            data = data.substring(1);
        }
        return data;
    }

    /**
     * Strip empty lines from end of backup data
     * <br><br>
     * prerequisite: output should not contain any "\r"
     *
     * @param data - original backup data
     * @return same script with empty lines at the end removed
     */
    private static String trimEndingEmptyLines(String data) {
        if (!data.contains("\n")) return data;

        if (data.equals("\n")) return "";
        log.trace("Stripping empty lines from ending of backup");
        while (!data.isEmpty()) {
            final int lastCharPos = data.length() - 1;
            if (data.charAt(lastCharPos) != '\n') {
                break;
            }
            data = data.substring(0, lastCharPos);
        }
        return data;
    }
}
