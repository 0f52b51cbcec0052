/*
 * Turns two text versions into an HTML-style unified diff table for email. It walks the generated
 * diff rows once and turns each into a SimpleRow with two line-number cells and one text cell.
 * Unchanged lines are held in a context buffer until the next visible change decides how many of
 * them to show. addContextRows trims that buffer to contextSize rows around a SeparatorCol
 * summary, addChangeBlockRows writes paired CHANGE rows as all deletions then all insertions, and
 * buildDefaultTable renders every row into one RenderContext builder. The caller's DiffContext is
 * modified first and read again during rendering.
 */
package net.dravevan.business.diff.email;

import com.github.difflib.algorithm.DiffException;
import com.github.difflib.text.DiffRow;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.diff.ColumnType;
import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.OldDiffGenerator;
import net.dravevan.business.diff.TableType;

import static net.dravevan.business.diff.email.EmailTableUtils.*;

@Slf4j
public class EmailDiffRenderer {

    private static final Pattern LINE_ENDING_REGEX = Pattern.compile("\n");

    /**
     * Returns an empty string when nothing changed and renderAllRows is off, because finalRows
     * then stays empty. Empty lines skipped under ignoreEmptyLines still use up a line number, so
     * later numbers match the real files.
     */
    public static String unifiedDiffTable(String origBackup, String revBackup, DiffContext context) throws DiffException {
        // These settings are written into the caller's context before any TextCol is built.
        // TextCol reads the prefix flag at render time, and RenderContext.from copies both flags
        // at the end.
        context.setTableType(TableType.DOUBLE_NUMBER_COLUMN);
        context.setChangePrefixed(true);

        List<DiffRow> diffRows = OldDiffGenerator.generateDiffRows(origBackup, revBackup, ADD_TAG_INLINE, REMOVE_TAG_INLINE);

        // Both counters start at 1. DELETE advances only the old counter, INSERT only the new one,
        // and CHANGE and EQUAL advance both.
        int origRowNumber = 1;
        int revRowNumber = 1;

        LinkedList<Row> finalRows = new LinkedList<>();
        // Unchanged rows and ignored empty rows wait here until the next visible row, or the end
        // of input, decides which of them to keep.
        LinkedList<Row> contextRows = new LinkedList<>();

        // Used only in block mode: a run of CHANGE rows collects here, so the table shows all old
        // lines of the run and then all new ones.
        LinkedList<Row> removedBlockRows = new LinkedList<>();
        LinkedList<Row> insertedBlockRows = new LinkedList<>();

        // build table rows
        for (DiffRow diffRow : diffRows) {
            // START holds only while no row has been written yet, so leading context keeps just
            // the rows nearest the first change.
            ContextPosition contextPosition = finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;

            switch (diffRow.getTag()) {

                case DELETE:
                    ColumnType colType = ColumnType.DELETE;
                    boolean ignoredRow = false;
                    // An empty or whitespace-only deletion is shown as common text. Unless every
                    // row is rendered, it is also marked ignored and buffered as context, so a
                    // separator can hide it and count it as ignored.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getOldLine(), REMOVE_TAG_WHITESPACE_PATTERN_INLINE)) {
                        colType = ColumnType.COMMON;
                        if (!context.renderAllRows()) {
                            ignoredRow = true;
                        }
                    }

                    SimpleRow currentRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder().number(origRowNumber++).build())
                            .column(NumberCol.builder().build())
                            .column(TextCol.builder().diffContext(context).colType(colType).text(diffRow.getOldLine()).build())
                            .build();

                    if (ignoredRow) {
                        contextRows.add(currentRow);
                    } else {
                        // A pending change block is written first, so it stays ahead of this row
                        // and of the context before it.
                        if (context.isChangeLinesByBlock()) {
                            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                        }

                        addContextRows(finalRows, contextRows, context, contextPosition);
                        finalRows.add(currentRow);
                    }

                    break;

                case INSERT:
                    ignoredRow = false;
                    colType = ColumnType.INSERT;
                    // Same empty-line rule as DELETE, tested on the new line with the add-tag
                    // pattern.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getNewLine(), ADD_TAG_WHITESPACE_PATTERN_INLINE)) {
                        colType = ColumnType.COMMON;
                        if (!context.renderAllRows()) {
                            ignoredRow = true;
                        }
                    }

                    currentRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder().build())
                            .column(NumberCol.builder().number(revRowNumber++).build())
                            .column(TextCol.builder().diffContext(context).colType(colType).text(diffRow.getNewLine()).build())
                            .build();

                    if (ignoredRow) {
                        contextRows.add(currentRow);
                    } else {
                        if (context.isChangeLinesByBlock()) {
                            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                        }

                        addContextRows(finalRows, contextRows, context, contextPosition);

                        finalRows.add(currentRow);
                    }

                    break;

                case CHANGE:
                    // Inside a run of CHANGE rows the buffer is empty and the block keeps growing.
                    // The earlier block is written out only when buffered rows, such as an ignored
                    // empty line, sit between the changes, so it stays ahead of them.
                    if (context.isChangeLinesByBlock() && !contextRows.isEmpty()) {
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                    }

                    addContextRows(finalRows, contextRows, context, contextPosition);

                    Row removedRow = SimpleRow.builder()
                            .column(NumberCol.builder().number(origRowNumber++).build())
                            .column(NumberCol.builder().build())
                            .column(TextCol.builder().diffContext(context).colType(ColumnType.DELETE).text(diffRow.getOldLine()).build())
                            .build();

                    Row insertedRow = SimpleRow.builder()
                            .column(NumberCol.builder().build())
                            .column(NumberCol.builder().number(revRowNumber++).build())
                            .column(TextCol.builder().diffContext(context).colType(ColumnType.INSERT).text(diffRow.getNewLine()).build())
                            .build();

                    if (context.isChangeLinesByBlock()) {
                        removedBlockRows.add(removedRow);
                        insertedBlockRows.add(insertedRow);
                    } else {
                        finalRows.add(removedRow);
                        finalRows.add(insertedRow);
                    }
                    break;

                // DiffRowGenerator maintains old/new lines even for EQUAL tag, but only one of them
                // is needed, so it is displayed as if it would be on both sides
                case EQUAL:
                    if (context.isChangeLinesByBlock()) {
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                    }

                    colType = ColumnType.COMMON;

                    // Equal lines are never written directly; they wait in the buffer so
                    // addContextRows can trim them.
                    contextRows.add(
                            SimpleRow.builder()
                                    .column(NumberCol.builder().number(origRowNumber++).build())
                                    .column(NumberCol.builder().number(revRowNumber++).build())
                                    .column(TextCol.builder().diffContext(context).colType(colType).text(diffRow.getNewLine()).build())
                                    .build());

                    break;
            }
        }

        // Writes out a block that ended the input before the trailing context is added.
        if (context.isChangeLinesByBlock()) {
            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
        }

        // append the lines that follow the last change (maximum of N rows as defined by context size)
        if (context.renderAllRows() || !finalRows.isEmpty()) {
            // Skipped when no row was written and not all rows are rendered, which makes the whole
            // result an empty string.
            addContextRows(finalRows, contextRows, context, ContextPosition.END);
        }

        return buildDefaultTable(finalRows, RenderContext.from(context));
    }

    /**
     * Deleted rows go before inserted rows. Both lists are cleared so the next block starts empty;
     * with empty lists the call does nothing.
     */
    private static void addChangeBlockRows(LinkedList<Row> finalRows, LinkedList<Row> deletedBlockRows, LinkedList<Row> insertedBlockRows) {
        finalRows.addAll(deletedBlockRows);
        finalRows.addAll(insertedBlockRows);
        deletedBlockRows.clear();
        insertedBlockRows.clear();
    }

    /**
     * Null and "" count as empty. Otherwise the whole string must match the pattern, because
     * matches() needs a full match, not a substring.
     */
    private static boolean isEmpty(String string, Pattern TAG_PATTERN) {
        if (Objects.isNull(string) || string.isEmpty()) {
            return true;
        }

        return TAG_PATTERN.matcher(string).matches();
    }

    /**
     * One blank NumberCol per number column keeps the separator text in the text-column position.
     */
    private static SimpleRow buildSeparatorRow(int numColCount, SeparatorCol separatorCol) {
        SimpleRow.SimpleRowBuilder builder = SimpleRow.builder();

        for (int i = 0; i < numColCount; i++) {
            builder.column(NumberCol.builder().build());
        }

        return builder
                .column(separatorCol)
                .build();
    }

    /**
     * Moves buffered rows into finalRows and always leaves the buffer empty; it does nothing when
     * the buffer is already empty.
     */
    private static void addContextRows(LinkedList<Row> finalRows, LinkedList<Row> contextRows, DiffContext diffContext, ContextPosition contextPosition) {
        if (contextRows.isEmpty())
            return;

        int contextSize = diffContext.getContextSize();

        // rows are only hidden when there are more of them than the context kept around the separator
        int minContextRowsCount = 2 + ((ContextPosition.BETWEEN == contextPosition)
                ? (diffContext.getContextSize() * 2)
                : diffContext.getContextSize());

        // With contextSize 3, BETWEEN needs 8 rows and START or END need 5 before anything is
        // hidden, so a separator always hides at least two rows. Seven rows between changes are
        // all shown, while eight become 3 kept, a separator for 2, and 3 kept.
        if (diffContext.renderAllRows() || contextRows.size() < minContextRowsCount) {
            finalRows.addAll(contextRows);
            contextRows.clear();
            return;
        }

        switch (contextPosition) {
            case START:
                // Leading context keeps only the last contextSize rows. With 10 rows and
                // contextSize 3, rows 0 to 6 are hidden.
                List<Row> separatorRows = contextRows.subList(0, contextRows.size() - contextSize);
                // Ignored empty lines are counted apart from the hidden total, so the two counts
                // add up to the rows replaced.
                int ignoredRowCount = (int)separatorRows.stream()
                        .filter(Row::isIgnored)
                        .count();

                finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(),
                        SeparatorCol.builder()
                                .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                                .ignoredRowCount(ignoredRowCount)
                                .build()));
                finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                break;

            case BETWEEN:
                // Keeps contextSize rows after the previous change and contextSize rows before the
                // next one, and hides the middle.
                finalRows.addAll(contextRows.subList(0, contextSize));
                separatorRows = contextRows.subList(contextSize, contextRows.size() - contextSize);
                ignoredRowCount = (int)separatorRows.stream()
                        .filter(Row::isIgnored)
                        .count();

                finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(),
                        SeparatorCol.builder()
                                .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                                .ignoredRowCount(ignoredRowCount)
                                .build()));

                finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                break;

            case END:
                // Trailing context keeps the first contextSize rows after the last change and
                // hides the rest, with no rows after the separator.
                finalRows.addAll(contextRows.subList(0, contextSize));
                separatorRows = contextRows.subList(contextSize, contextRows.size());
                ignoredRowCount = (int)separatorRows.stream()
                        .filter(Row::isIgnored)
                        .count();

                finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(),
                        SeparatorCol.builder()
                                .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                                .ignoredRowCount(ignoredRowCount)
                                .build()));
                break;
        }

        contextRows.clear();
    }

    private static String buildDefaultTable(List<Row> rows, RenderContext context) {
        if (rows.isEmpty()) {
            return "";
        }

        // Width is based on the number of table rows, not on the largest line number. For example,
        // 150 rows give 60, which becomes 120 for the two-number-column table that
        // unifiedDiffTable sets.
        float numColWidth = rows.size() < 10
                ? 20f
                : rows.size() < 100
                ? 40f
                : rows.size() < 1000
                ? 60f
                : 80f;

        // set column widths
        float totalNumColWidth = TableType.SINGLE_NUMBER_COLUMN == context.getTableType()
                ? numColWidth
                : (numColWidth * 2);

        // Stored before any row renders, so it is available to anything that reads getColumnWidth
        // during rendering.
        context.setColumnWidth(totalNumColWidth);

        // render all rows
        for (Row row : rows) {
            // Each row appends its markup to the context's text builder in list order.
            row.render(context);
        }

        // assemble the string rendering
        StringBuilder sb = new StringBuilder();

        openTableTag(sb);
        // Only the text builder holds output, because every column writes into it.
        sb.append(context.getTextColumnsBuilder());
        closeTableTag(sb);

        return sb.toString();
    }

}
