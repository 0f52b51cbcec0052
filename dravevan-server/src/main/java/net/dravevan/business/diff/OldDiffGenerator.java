/*
 * Splits both texts into lines on newlines and computes a line patch that treats lines differing
 * only in whitespace as equal. If that patch is a single change replacing every line on both
 * sides, rows pair lines by index after HTML-escaping them. Otherwise DiffRowGenerator builds rows
 * from the same patch. It marks changes inside lines word by word using the delimiter-keeping
 * splitter, wrapped by the caller's tag functions. Every member is static and the constructor is
 * private, so the class is never instantiated.
 */
package net.dravevan.business.diff;

import com.github.difflib.DiffUtils;
import com.github.difflib.algorithm.DiffException;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.ChangeDelta;
import com.github.difflib.patch.Patch;
import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Wrapper around the java-diff-utils DiffRowGenerator
 */
@Deprecated
public abstract class OldDiffGenerator {

    /**
     * Pattern.split drops trailing empty strings, so "a\nb\n\n" gives [a, b]; a carriage return
     * before each newline stays at the end of its line.
     */
    private static final Pattern LINE_ENDING_REGEX = Pattern.compile("\n");

    /**
     * Each newline, space, tab and each listed punctuation, bracket or operator character is a
     * one-character delimiter; runs of other characters form words.
     */
    private static final Pattern SPLIT_BY_WORD_PATTERN = Pattern.compile("\\n|[,.\\[\\](){}/\\\\*+\\-#=<>~ \\t]");

    /**
     * Given to the row generator so inline changes are marked per word or delimiter token rather
     * than per character.
     */
    private static final Function<String, List<String>> SPLITTER_BY_WORD = OldDiffGenerator::splitStringPreserveDelimiter;

    private OldDiffGenerator() {
    }

    /**
     * Keeps the delimiters as their own tokens, e.g. "foo(bar, 1)" gives [foo, (, bar, ",", " ",
     * 1, )]; null gives an empty list.
     */
    private static List<String> splitStringPreserveDelimiter(String str) {
        List<String> list = new ArrayList<>();
        if (str != null) {
            Matcher matcher = SPLIT_BY_WORD_PATTERN.matcher(str);
            int pos = 0;
            while (matcher.find()) {
                // Skips the empty piece when two delimiters are adjacent or the string starts with
                // one.
                if (pos < matcher.start()) {
                    // text preceding the delimiter
                    list.add(str.substring(pos, matcher.start()));
                }
                list.add(matcher.group());
                pos = matcher.end();
            }
            // Adds the text after the last delimiter, which the loop alone would never emit.
            if (pos < str.length()) {
                list.add(str.substring(pos));
            }
        }
        return list;
    }

    private static String htmlEntities(final String str) {
        // Only angle brackets are escaped.
        return str.replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String normalize(String input) {
        // Tabs become four spaces after escaping; only the index-paired rows go through this,
        // since DiffRowGenerator does its own formatting.
        return htmlEntities(input).replace("\t", "    ");
    }

    private static List<String> normalize(List<String> it) {
        return it.stream()
                .map(OldDiffGenerator::normalize)
                .collect(Collectors.toList());
    }

    /**
     * Generates the {@link DiffRow}s between {@code original} and {@code revised} texts
     * (with whitespace).
     *
     * @param original original text
     * @param revised  text to compare with
     * @return a list of {@link DiffRow}s
     * @throws DiffException when an unspecified flaw in the underlying diff library is revealed
     */
    public static List<DiffRow> generateDiffRows(@NonNull String original, @NonNull String revised,
                                                 @NonNull Function<Boolean, String> addTagFunction,
                                                 @NonNull Function<Boolean, String> removeTagFunction)
            throws DiffException {
        List<String> original_ = Arrays.asList(LINE_ENDING_REGEX.split(original));
        List<String> revised_ = Arrays.asList(LINE_ENDING_REGEX.split(revised));

        // Compute diff. Get the Patch object. Patch is the container for computed deltas.
        Patch<String> patch = DiffUtils.diff(original_, revised_, DiffRowGenerator.IGNORE_WHITESPACE_EQUALIZER);

        // A single change that covers all lines on both sides goes straight to index-paired rows,
        // with no inline word marking.
        if (isCompleteChange(patch, original_.size(), revised_.size())) {
            return buildDiffRows(original_, revised_);
        }

        // ignoreWhiteSpaces matches the whitespace-insensitive equalizer used for the patch; each
        // tag function is called with true for the opening tag and false for the closing one.
        DiffRowGenerator generator = DiffRowGenerator.create()
                .showInlineDiffs(true)
                .oldTag(removeTagFunction)
                .newTag(addTagFunction)
                .ignoreWhiteSpaces(true)
                .inlineDiffBySplitter(SPLITTER_BY_WORD)
                .build();

        // Reuses the patch computed above instead of diffing the lines again.
        return generator.generateDiffRows(original_, patch);
    }

    private static List<DiffRow> buildDiffRows(List<String> original, List<String> revised) {
        List<String> orig = normalize(original);
        List<String> rev = normalize(revised);

        List<DiffRow> diffRows = new ArrayList<>();
        // Runs to the longer list and pads the shorter side with empty strings: 3 original and 5
        // revised lines give 5 rows, the last two with an empty old side.
        for (int j = 0; j < Math.max(original.size(), revised.size()); j++) {
            diffRows.add(
                    new DiffRow(DiffRow.Tag.CHANGE, orig.size() > j ? orig.get(j) : "", rev.size() > j ? rev.get(j) : ""));
        }

        return diffRows;
    }

    private static boolean isCompleteChange(Patch<String> patch, int originalLineCount, int revisedLineCount) {
        List<AbstractDelta<String>> deltas = patch.getDeltas();

        // Exactly one delta is needed, so identical texts, which produce zero deltas, return
        // false.
        if (deltas.size() == 1) {
            AbstractDelta<String> delta = deltas.iterator().next();
            // E.g. 4 original and 2 revised lines with one ChangeDelta of source size 4 and target
            // size 2 is a complete change; an insert or delete delta never is.
            return delta instanceof ChangeDelta
                    && delta.getSource().size() == originalLineCount
                    && delta.getTarget().size() == revisedLineCount;
        }

        return false;
    }
}
