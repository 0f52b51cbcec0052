/*
 * Builds the two aligned columns of a side-by-side diff: each raw row appends one row to the
 * original side and one to the revised side, so index i of both lists shows the same position.
 * Equal lines, and blank lines that may be folded, wait in a pair of context buffers; a real
 * change first flushes those buffers through addContextRows, then appends. State is never reset
 * after build, so an instance serves one diff, read afterwards through getOriginal and getRevised.
 */
package net.dravevan.business.diff2.generator.rows.split;

import com.github.difflib.text.DiffRow;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.generator.rows.AbstractRowsBuilder;

public final class SplitRowsBuilder extends AbstractRowsBuilder<SplitRow, DefaultDiffContext> {

    /**
     * Next 1-based line numbers for each side; placeholder rows do not consume one.
     */
    private int originalRowNumber;

    private int revisedRowNumber;

    private List<SplitRow> finalOriginalRows;

    /**
     * Buffered rows not yet written; both buffers always grow together and stay the same length,
     * so folding puts separators at the same index on both sides.
     */
    private List<SplitRow> originalContextRows;

    private List<SplitRow> finalRevisedRows;

    private List<SplitRow> revisedContextRows;

    public SplitRowsBuilder() {
        originalRowNumber = 1;
        revisedRowNumber = 1;
        finalOriginalRows = new LinkedList<>();
        originalContextRows = new LinkedList<>();
        finalRevisedRows = new LinkedList<>();
        revisedContextRows = new LinkedList<>();
    }

    /**
     * Returns a read-only view of the live list rather than a snapshot.
     */
    public List<SplitRow> getOriginal() {
        return Collections.unmodifiableList(finalOriginalRows);
    }

    public List<SplitRow> getRevised() {
        return Collections.unmodifiableList(finalRevisedRows);
    }

    @Override
    protected void insert(DiffRow rawDiffRow, DefaultDiffContext context) {
        boolean isCommon = isCommonLine(rawDiffRow.getNewLine(), context, context.getAddTagWhitespacePattern());
        boolean isIgnored = isIgnoredLine(rawDiffRow.getNewLine(), context, context.getAddTagWhitespacePattern());
        // A blank added line under ignore-empty-lines shows as common on both sides instead of an
        // insert opposite a void row.
        SplitRow originalRow = isCommon ? new CommonSplitRow(isIgnored)
                : new VoidSplitRow(isIgnored);
        SplitRow revisedRow = isCommon
                ? new CommonSplitRow(rawDiffRow.getNewLine(), revisedRowNumber++, isIgnored)
                : new InsertSplitRow(rawDiffRow.getNewLine(), revisedRowNumber++, isIgnored);
        // Foldable blank lines are buffered like equal lines; anything else ends the current
        // context run, folded as START before the first output row and as BETWEEN after it.
        if (isIgnored) {
            originalContextRows.add(originalRow);
            revisedContextRows.add(revisedRow);
        } else {
            ContextPosition contextPosition = finalOriginalRows.isEmpty() ? ContextPosition.START
                    : ContextPosition.BETWEEN;
            addContextRows(finalOriginalRows, originalContextRows, context, contextPosition);
            addContextRows(finalRevisedRows, revisedContextRows, context, contextPosition);
            finalOriginalRows.add(originalRow);
            finalRevisedRows.add(revisedRow);
        }
    }

    @Override
    protected void delete(DiffRow rawDiffRow, DefaultDiffContext context) {
        boolean isCommon = isCommonLine(rawDiffRow.getOldLine(), context, context.getRemoveTagWhitespacePattern());
        boolean isIgnored = isIgnoredLine(rawDiffRow.getOldLine(), context, context.getRemoveTagWhitespacePattern());
        // Mirror of insert: the original side holds the line and its number, the revised side the
        // placeholder.
        SplitRow originalRow = isCommon ? new CommonSplitRow(rawDiffRow.getOldLine(),
                originalRowNumber++, isIgnored)
                : new DeleteSplitRow(rawDiffRow.getOldLine(), originalRowNumber++, isIgnored);
        SplitRow revisedRow = isCommon ? new CommonSplitRow(isIgnored)
                : new VoidSplitRow(isIgnored);
        if (isIgnored) {
            originalContextRows.add(originalRow);
            revisedContextRows.add(revisedRow);
        } else {
            ContextPosition contextPosition = finalOriginalRows.isEmpty() ? ContextPosition.START
                    : ContextPosition.BETWEEN;
            addContextRows(finalOriginalRows, originalContextRows, context, contextPosition);
            addContextRows(finalRevisedRows, revisedContextRows, context, contextPosition);
            finalOriginalRows.add(originalRow);
            finalRevisedRows.add(revisedRow);
        }
    }

    @Override
    protected void change(DiffRow rawDiffRow, DefaultDiffContext context) {
        // Changes are never checked for blankness, so they always flush the buffered context
        // first.
        ContextPosition contextPosition = finalOriginalRows.isEmpty() ? ContextPosition.START
                : ContextPosition.BETWEEN;
        addContextRows(finalOriginalRows, originalContextRows, context, contextPosition);
        addContextRows(finalRevisedRows, revisedContextRows, context, contextPosition);
        SplitRow originalRow = new ChangeSplitRow(rawDiffRow.getOldLine(), originalRowNumber++);
        SplitRow revisedRow = new ChangeSplitRow(rawDiffRow.getNewLine(), revisedRowNumber++);
        finalOriginalRows.add(originalRow);
        finalRevisedRows.add(revisedRow);
    }

    @Override
    protected void equal(DiffRow rawDiffRow, DefaultDiffContext context) {
        // Equal lines are only buffered; whether they are shown or folded is decided when the next
        // change or the end arrives.
        SplitRow originalRow = new CommonSplitRow(rawDiffRow.getOldLine(), originalRowNumber++, false);
        SplitRow revisedRow = new CommonSplitRow(rawDiffRow.getNewLine(), revisedRowNumber++, false);
        originalContextRows.add(originalRow);
        revisedContextRows.add(revisedRow);
    }

    @Override
    protected void lastRowPostHook(DefaultDiffContext context) {
        // Trailing context is flushed only if some row was already written; when no change reached
        // the output, the buffers stay unflushed and both result lists stay empty.
        if (!finalOriginalRows.isEmpty() && !finalRevisedRows.isEmpty()) {
            addContextRows(finalOriginalRows, originalContextRows, context, ContextPosition.END);
            addContextRows(finalRevisedRows, revisedContextRows, context, ContextPosition.END);
        }
    }

    @Override
    protected SplitRow buildSeparatorRow(int hiddenRowsCount, int ignoredRowsCount) {
        return new SeparatorSplitRow(hiddenRowsCount, ignoredRowsCount);
    }
}
