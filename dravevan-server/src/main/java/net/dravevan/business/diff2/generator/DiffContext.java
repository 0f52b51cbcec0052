package net.dravevan.business.diff2.generator;

import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Settings of one diff computation: line and word splitting, inline change tags, line normalization and how much
 * unchanged context is kept.
 *
 * @see DefaultDiffContext
 */
public interface DiffContext {

    SplitWordsFunction getSplitByWordFunction();

    /**
     * Given true returns the opening tag wrapping removed text, given false the closing one.
     */
    Function<Boolean, String> getRemoveTagFunction();

    /**
     * Given true returns the opening tag wrapping added text, given false the closing one.
     */
    Function<Boolean, String> getAddTagFunction();

    /**
     * Matches a line that holds only whitespace wrapped in the remove tags.
     */
    Pattern getRemoveTagWhitespacePattern();

    /**
     * Matches a line that holds only whitespace wrapped in the add tags.
     */
    Pattern getAddTagWhitespacePattern();

    Function<String, String> getBeforeDiffLineNormalizeFunction();

    Function<String, String> getAfterDiffLineNormalizeFunction();

    Pattern getLineEndingRegex();

    Pattern getSplitterByWord();

    int getContextSize();

    /**
     * True when every unchanged line is kept, none folded into separators.
     */
    boolean isBuildCompleteContext();

    boolean isIgnoreEmptyLines();

    boolean isChangeLinesByBlock();
}
