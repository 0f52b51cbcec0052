/*
 * Pluggable tokeniser that splits text around pattern matches for inline word diffs.
 */
package net.dravevan.business.diff2.generator;

import java.util.List;
import java.util.regex.Pattern;

/**
 * @see DefaultSplitWordFunction
 */
@FunctionalInterface
public interface SplitWordsFunction {

    List<String> split(Pattern pattern, String text);

}
