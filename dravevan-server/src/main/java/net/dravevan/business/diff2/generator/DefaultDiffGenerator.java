/*
 * Turns two texts into both a side-by-side and a unified line diff. diff splits each text into
 * lines, computes a patch with java-diff-utils, converts it to raw DiffRow objects, and hands the
 * same row list to SplitRowsBuilder and UnifiedRowsBuilder. A patch that replaces every line
 * becomes plain CHANGE rows without inline markup. Otherwise rows carry inline word diffs tagged
 * by the context. The enum has one constant and no fields.
 */
package net.dravevan.business.diff2.generator;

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
import java.util.stream.Collectors;

import net.dravevan.business.diff2.generator.rows.split.SplitRowsBuilder;
import net.dravevan.business.diff2.generator.rows.unified.UnifiedRowsBuilder;

/**
 * Default implementation of {@link DiffGenerator}
 * <p>
 * This is a stateless singleton implementation.
 *
 * @see DiffGenerator
 */
public enum DefaultDiffGenerator implements DiffGenerator<DefaultDiffContext, String, String> {

    INSTANCE;

    @Override
    public Diff diff(DefaultDiffContext context, String original, String revised) throws DiffGeneratorException {
        List<DiffRow> rawDiffRows = getRawDiffRows(context, original, revised);
        return Diff.builder()
                .split(split(rawDiffRows, context))
                .unified(unified(rawDiffRows, context))
                .build();
    }

    private Diff.Split split(List<DiffRow> rawDiffRows, DefaultDiffContext context) {
        SplitRowsBuilder builder = new SplitRowsBuilder();
        builder.build(rawDiffRows, context);
        return new Diff.Split(builder.getOriginal(), builder.getRevised());
    }

    private Diff.Unified unified(List<DiffRow> rawDiffRows, DefaultDiffContext context) {
        UnifiedRowsBuilder builder = new UnifiedRowsBuilder();
        builder.build(rawDiffRows, context);
        return new Diff.Unified(builder.getUnified());
    }

    private List<DiffRow> getRawDiffRows(DefaultDiffContext context, String original, String revised) throws DiffGeneratorException {
        try {
            // Pattern.split drops trailing empty strings, so "a\nb\n" gives [a, b], while an empty
            // text gives one empty line.
            List<String> originalLines = Arrays.asList(context.getLineEndingRegex().split(original));
            List<String> revisedLines = Arrays.asList(context.getLineEndingRegex().split(revised));

            // The whitespace-ignoring equalizer treats lines that differ only in whitespace as
            // equal.
            Patch<String> patch = DiffUtils.diff(originalLines, revisedLines, DiffRowGenerator.IGNORE_WHITESPACE_EQUALIZER);

            // Before-normalisation applies only on this path; the inline-diff path below applies
            // only after-normalisation.
            if (isCompleteChange(patch, originalLines.size(), revisedLines.size())) {
                originalLines = beforeDiffLineNormalization(context, originalLines);
                revisedLines = beforeDiffLineNormalization(context, revisedLines);
                return buildCompletelyChangedDiffRows(originalLines, revisedLines);
            }

            // The patch computed above is reused, and each line is tokenised with the context's
            // split function and word pattern so inline tags wrap those tokens.
            List<DiffRow> diffRows = DiffRowGenerator.create()
                    .showInlineDiffs(true)
                    .oldTag(context.getRemoveTagFunction())
                    .newTag(context.getAddTagFunction())
                    .ignoreWhiteSpaces(true)
                    .inlineDiffBySplitter(text -> context.getSplitByWordFunction().split(context.getSplitterByWord(), text))
                    .build()
                    .generateDiffRows(originalLines, patch);

            return afterDiffLineNormalization(context, diffRows);
        } catch (DiffException e) {
            // Library failures are rethrown with the same message, keeping the original as cause.
            throw new DiffGeneratorException(e.getMessage(), e);
        }
    }

    private List<String> beforeDiffLineNormalization(DefaultDiffContext context, List<String> lines) {
        return lines.stream().map(context.getBeforeDiffLineNormalizeFunction()).collect(Collectors.toList());
    }

    private List<DiffRow> afterDiffLineNormalization(DefaultDiffContext context, List<DiffRow> diffRows) {
        // A new DiffRow is built per row, keeping its tag and normalising both the old and the new
        // line.
        return diffRows.stream()
                .map(diffRow -> new DiffRow(diffRow.getTag(), context.getAfterDiffLineNormalizeFunction().apply(diffRow.getOldLine()), context.getAfterDiffLineNormalizeFunction().apply(diffRow.getNewLine())))
                .collect(Collectors.toList());
    }

    /**
     * True only for exactly one ChangeDelta spanning every line on both sides, e.g. 2 original and
     * 3 revised lines with nothing in common; any equal line splits or shrinks the delta and gives
     * false.
     */
    private boolean isCompleteChange(Patch<String> patch, int originalLineCount, int revisedLineCount) {
        List<AbstractDelta<String>> deltas = patch.getDeltas();
        if (deltas.size() == 1) {
            AbstractDelta<String> delta = deltas.iterator().next();
            return delta instanceof ChangeDelta &&
                    delta.getSource().size() == originalLineCount &&
                    delta.getTarget().size() == revisedLineCount;
        }

        return false;
    }

    private List<DiffRow> buildCompletelyChangedDiffRows(List<String> originalLines, List<String> revisedLines) {
        List<DiffRow> diffRows = new ArrayList<>();
        // Lines pair by index and the shorter side pads with empty strings, e.g. 3 original and 1
        // revised lines give 3 rows whose last two have an empty new line.
        for (int j = 0; j < Math.max(originalLines.size(), revisedLines.size()); j++) {
            diffRows.add(new DiffRow(DiffRow.Tag.CHANGE, originalLines.size() > j ? originalLines.get(j) : "",
                    revisedLines.size() > j ? revisedLines.get(j) : ""));
        }
        return diffRows;
    }

}
