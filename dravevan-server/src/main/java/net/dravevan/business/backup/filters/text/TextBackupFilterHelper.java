package net.dravevan.business.backup.filters.text;

import static net.dravevan.business.backup.filters.FilterConstants.FILTERED_CONTENT;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class containing methods for filtering dynamic content out of text backups.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class TextBackupFilterHelper {

    private final Pattern filterRegex;
    // Matcher over the text of the current call; each public method sets it before
    // filterRegexGroup reads it, so calls on one helper must not overlap.
    private Matcher m;

    /**
     * Replaces the matched content anywhere in the backup. If the filterRegex
     * contains one or more capturing groups, only the data in these groups is filtered.
     *
     * @param original original content
     * @return filtered content
     */
    public String filterWholeBackup(String original) {
        m = filterRegex.matcher(original);

        // groupCount comes from the pattern alone: with groups only captured text is replaced,
        // without them the whole match.
        if (m.groupCount() != 0) {
            original = filterRegexGroup(original);
        } else {
            original = filter(original);
        }

        return original;
    }

    /**
     * Filters the first lineCount lines of the backup.
     *
     * @param original original content
     * @param lineCount number of lines to filter from the head of the backup
     * @return filtered content
     */
    public String filterFromLeadLines(String original, int lineCount) {
        // Lead keeps its newlines: for "a\nb\nc" and 2 lines the index is 4, giving lead "a\nb\n"
        // and trail "c".
        String lead = original.substring(0, getLeadingLinesIndex(original, lineCount));
        String trail = original.substring(lead.length());

        m = filterRegex.matcher(lead);

        if (m.groupCount() != 0) {
            lead = filterRegexGroup(lead);
        } else {
            lead = filter(lead);
        }

        return lead + trail;
    }

    /**
     * Filters the last lineCount lines of the backup.
     *
     * @param original original content
     * @param lineCount number of lines to filter from the tail of the backup
     * @return filtered content
     */
    public String filterFromTrailLines(String original, int lineCount) {
        String trail = original.substring(getTrailingLinesIndex(original, lineCount));
        String lead = original.substring(0, original.length() - trail.length());

        m = filterRegex.matcher(trail);

        if (m.groupCount() != 0) {
            trail = filterRegexGroup(trail);
        } else {
            trail = filter(trail);
        }

        return lead + trail;
    }

    private int getLeadingLinesIndex(String s, int count) {
        int startIndex = 0;
        count = checkLineCount(s, count);

        for (int i = 0; i < count; i++) {
            startIndex = s.indexOf('\n', startIndex) + 1;
        }

        // A missing newline makes indexOf return -1, so startIndex drops to 0 and the whole string
        // becomes lead.
        return startIndex <= 0 ? s.length() : startIndex;
    }

    private int getTrailingLinesIndex(String s, int count) {
        int startIndex = s.length();
        count = checkLineCount(s, count);

        for (int i = 0; i < count; i++) {
            startIndex = s.lastIndexOf('\n', startIndex - 2) + 1;
        }

        return startIndex;
    }

    private int checkLineCount(String s, int count) {
        // Caps count at the number of lines: newlines plus one for an unterminated last line, so
        // "a\nb" has 2.
        int countCheck = StringUtils.countMatches(s, "\n");

        if (count > countCheck) {
            if (s.endsWith("\n")) {
                count = countCheck;
            } else {
                count = countCheck + 1;
            }
        }

        return count;
    }

    private String filter(String s) {
        // Uses its own matcher, leaving m untouched.
        return this.filterRegex.matcher(s).replaceAll(FILTERED_CONTENT);
    }

    private String filterRegexGroup(String s) {
        while (m.find()) {
            for (int i = 1; i <= m.groupCount(); i++) {
                // String.replace swaps every occurrence of the captured text in the whole string,
                // not only at the matched position.
                s = s.replace(m.group(i), FILTERED_CONTENT);
            }
        }

        return s;
    }

    public TextBackupFilterHelper(Pattern filterRegex) {
        this.filterRegex = filterRegex;
    }

}
