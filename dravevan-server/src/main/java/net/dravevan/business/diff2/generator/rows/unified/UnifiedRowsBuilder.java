/*
 * Turns difflib DiffRow entries into a flat list of unified rows by overriding insert, delete,
 * change, equal and lastRowPostHook from AbstractRowsBuilder. Equal and ignored rows wait in
 * contextRows until a visible row arrives; they are then handed to the base addContextRows with a
 * ContextPosition. When lines are changed by block, change pairs collect in two buffers and are
 * emitted with all deletes before all inserts. Two counters number the original and revised lines
 * from 1. getUnified gives the result once lastRowPostHook has run.
 */
package net.dravevan.business.diff2.generator.rows.unified;

import com.github.difflib.text.DiffRow;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.generator.rows.AbstractRowsBuilder;

/**
 * Implementation of {@link RowsBuilder} that builds the "unified" rows representation of the diff.<br>
 * <br>
 * This class is stateful and should NOT be reused between difference rendering operations. You must retrieve the
 * built unified rows using {@link UnifiedRowsBuilder#getUnified()} before using this instance again, if repurposing the
 * instance is desired.
 *
 */
public final class UnifiedRowsBuilder extends AbstractRowsBuilder<UnifiedRow, DefaultDiffContext> {

    /**
     * Next 1-based line numbers. Insert advances only the revised counter, delete only the
     * original counter, and change and equal advance both.
     */
    private int originalRowNumber = 1;
    private int revisedRowNumber = 1;

    /**
     * finalRows is the output. contextRows buffers equal and ignored rows until the next visible
     * row or the last-row hook decides where they go.
     */
    private List<UnifiedRow> finalRows;
    private List<UnifiedRow> contextRows;

    /**
     * Buffers for change rows in block mode; addChangeBlockRows empties them into finalRows.
     */
    private List<UnifiedRow> removedBlockRows;
    private List<UnifiedRow> insertedBlockRows;

    public UnifiedRowsBuilder() {
        this.finalRows = new LinkedList<>();
        this.contextRows = new LinkedList<>();

        this.removedBlockRows = new LinkedList<>();
        this.insertedBlockRows = new LinkedList<>();
    }

    /**
     * Read-only view over the live list, so rows added later still show through it.
     */
    public List<UnifiedRow> getUnified() {
        return Collections.unmodifiableList(this.finalRows);
    }

    @Override
    protected void insert(DiffRow rawDiffRow, DefaultDiffContext context) {
        // Checks the new line against the add-tag whitespace pattern. A common result turns the
        // insert into a CommonUnifiedRow with no original number.
        boolean isCommon = isCommonLine(rawDiffRow.getNewLine(), context, context.getAddTagWhitespacePattern());
        boolean isIgnored = isIgnoredLine(rawDiffRow.getNewLine(), context, context.getAddTagWhitespacePattern());

        // The revised counter advances in both branches, so a common or ignored inserted line
        // still takes a revised position. Example: with the counter at 5, this row gets 5 and the
        // next gets 6.
        UnifiedRow row = isCommon
                ? new CommonUnifiedRow(rawDiffRow.getNewLine(), null, revisedRowNumber++, isIgnored)
                : new InsertUnifiedRow(rawDiffRow.getNewLine(), revisedRowNumber++, isIgnored);

        // Ignored rows join the context buffer instead of finalRows, so they act like unchanged
        // lines and do not flush a pending block.
        if (isIgnored) {
            contextRows.add(row);
        } else {
            // A visible insert first emits any pending change block, so those rows come before
            // this one.
            if (context.isChangeLinesByBlock()) {
                addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
            }

            // START when nothing has been emitted yet, so rows buffered before the first visible
            // row are passed as leading context; otherwise BETWEEN.
            ContextPosition contextPosition = finalRows.isEmpty()
                    ? ContextPosition.START
                    : ContextPosition.BETWEEN;

            addContextRows(finalRows, contextRows, context, contextPosition);
            finalRows.add(row);
        }
    }

    @Override
    protected void delete(DiffRow rawDiffRow, DefaultDiffContext context) {
        // Mirrors insert for the old line, using the remove-tag pattern. Common rows here get only
        // an original number.
        boolean isCommon = isCommonLine(rawDiffRow.getOldLine(), context, context.getRemoveTagWhitespacePattern());
        boolean isIgnored = isIgnoredLine(rawDiffRow.getOldLine(), context, context.getRemoveTagWhitespacePattern());

        UnifiedRow row = isCommon
                ? new CommonUnifiedRow(rawDiffRow.getOldLine(), originalRowNumber++, null, isIgnored)
                : new DeleteUnifiedRow(rawDiffRow.getOldLine(), originalRowNumber++, isIgnored);

        if (isIgnored) {
            contextRows.add(row);
        } else {
            if (context.isChangeLinesByBlock()) {
                addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
            }

            ContextPosition contextPosition = finalRows.isEmpty()
                    ? ContextPosition.START
                    : ContextPosition.BETWEEN;

            addContextRows(finalRows, contextRows, context, contextPosition);
            finalRows.add(row);
        }
    }

    @Override
    protected void change(DiffRow rawDiffRow, DefaultDiffContext context) {
        // The block is flushed only when buffered rows sit before this change, so consecutive
        // changed rows keep collecting into the same block.
        if (context.isChangeLinesByBlock() && !contextRows.isEmpty()) {
            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
        }

        ContextPosition contextPosition = finalRows.isEmpty()
                ? ContextPosition.START
                : ContextPosition.BETWEEN;

        // Buffered context is flushed before the new pair is created, so it precedes the change in
        // finalRows even when the pair goes into the block buffers.
        addContextRows(finalRows, contextRows, context, contextPosition);

        // Change rows are never ignored and always split into a delete and an insert. Example:
        // counters at 3 and 4 give a delete at 3 and an insert at 4.
        UnifiedRow removedRow = new DeleteUnifiedRow(rawDiffRow.getOldLine(), originalRowNumber++, false);
        UnifiedRow insertedRow = new InsertUnifiedRow(rawDiffRow.getNewLine(), revisedRowNumber++, false);

        // In block mode, consecutive changes A and B come out as delete A, delete B, insert A,
        // insert B; otherwise each pair is interleaved.
        if (context.isChangeLinesByBlock()) {
            removedBlockRows.add(removedRow);
            insertedBlockRows.add(insertedRow);
        } else {
            finalRows.add(removedRow);
            finalRows.add(insertedRow);
        }
    }

    @Override
    protected void equal(DiffRow rawDiffRow, DefaultDiffContext context) {
        // An unchanged row ends any pending change block.
        if (context.isChangeLinesByBlock()) {
            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
        }

        // Equal rows carry both numbers and are only buffered; they reach finalRows through
        // addContextRows or the final hook.
        UnifiedRow row = new CommonUnifiedRow(rawDiffRow.getNewLine(), originalRowNumber++, revisedRowNumber++, false);

        contextRows.add(row);
    }

    @Override
    protected void lastRowPostHook(DefaultDiffContext context) {
        // Emits a block that runs to the end of the input, which would otherwise never leave the
        // buffers.
        if (context.isChangeLinesByBlock()) {
            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
        }

        // after last row, use the rest of the context
        if (context.isBuildCompleteContext()) {
            // complete context
            finalRows.addAll(contextRows);
        } else if (!finalRows.isEmpty()) {
            // Trailing context is added only if something was emitted; with no visible row, the
            // buffered rows are dropped and the result stays empty.
            addContextRows(finalRows, contextRows, context, ContextPosition.END);
        }
    }

    @Override
    protected UnifiedRow buildSeparatorRow(int hiddenRowsCount, int ignoredRowsCount) {
        return new SeparatorUnifiedRow(hiddenRowsCount, ignoredRowsCount);
    }

    /**
     * Deletes go before inserts. Both buffers are then cleared so each row is emitted once; empty
     * buffers add nothing.
     */
    private void addChangeBlockRows(final List<UnifiedRow> finalRows, final List<UnifiedRow> deletedBlockRows, final List<UnifiedRow> insertedBlockRows) {
        finalRows.addAll(deletedBlockRows);
        finalRows.addAll(insertedBlockRows);

        deletedBlockRows.clear();
        insertedBlockRows.clear();
    }
}
