package net.dravevan.core.cli.util;

import java.util.regex.Pattern;

import net.sf.expectit.filter.Filter;
import net.sf.expectit.filter.Filters;

/**
 * All-static class that contains {@link Filter} methods to be used in ExpectIt for processing command line interface output in a more comfortable way
 */
public final class ExpectFilters {

    private static final Pattern VT100_REGEX;
    private static final Pattern NON_PRINTABLE_REGEX;

    static {
        String SEQ_1 = "\\e\\[(?:\\d+;)*(?:\\d+)?[ABCDGHJKLMfmnr]";
        String SEQ_2 = "\\e\\[\\?\\d*[hlm]";
        String SEQ_3 = "\\e[78EDHM=>]";

        // Covers CSI sequences with numeric parameters such as ESC[1;31m, private mode switches
        // such as ESC[?25l, and two-character sequences such as ESC7.
        String REGEX = SEQ_1 + "|" + SEQ_2 + "|" + SEQ_3;

        VT100_REGEX = Pattern.compile(REGEX);
        // Tab, LF, CR and ESC (0x1B) are left out of this class, so escape sequences stay whole
        // for removeVt100Sequences whichever filter runs first.
        NON_PRINTABLE_REGEX = Pattern.compile("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1A\\x1C-\\x1F]");
    }

    /**
     * Remove VT100 escape sequences
     *
     * @return filter that removes VT100 escape sequences
     */
    public static Filter removeVt100Sequences() {
        return Filters.replaceInString(VT100_REGEX, "");
    }

    /**
     * Remove non-printable characters and keep "\n", "\r" and "\t"
     *
     * @return filter that removes non-printable characters and keeps "\n", "\r" and "\t"
     */
    public static Filter removeNonPrintable() {
        return Filters.replaceInString(NON_PRINTABLE_REGEX, "");
    }
}
