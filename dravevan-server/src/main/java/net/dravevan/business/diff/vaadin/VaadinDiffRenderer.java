/*
 * Builds HTML diff tables from two texts, and an HTML search-result table from one text and a
 * search term. The diff paths take tagged lines from OldDiffGenerator and turn each into a Row of
 * number and text columns. Unchanged lines wait in a context buffer that addContextRows later
 * writes into the final list, either whole or trimmed to the configured context size around a
 * separator row. Both diff methods write the table type and change-prefix flag into the caller's
 * DiffContext, so that object is changed as a side effect. buildTable wraps the final rows in div
 * and table markup, and each row renders itself through a RenderContext. Search splits the text
 * into matching and non-matching fragments, groups them into numbered lines, and trims
 * non-matching lines in the same way.
 */
package net.dravevan.business.diff.vaadin;

import com.github.difflib.algorithm.DiffException;
import com.github.difflib.text.DiffRow;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.diff.ColumnType;
import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff.DiffContext;
import net.dravevan.business.diff.OldDiffGenerator;
import net.dravevan.business.diff.TableType;
import net.dravevan.common.ui.Tuple;

/**
 * Static utility with no instances. Every entry point returns finished HTML, or a pair of HTML
 * strings, and keeps no state between calls.
 */
@Slf4j
public class VaadinDiffRenderer {

    /**
     * These patterns match a whole string that is a single highlight span holding only whitespace.
     * isEmpty applies them with matches(), so their text must stay identical to the opening tags
     * in REMOVE_TAG and ADD_TAG followed by "</span>", or blank highlighted lines would stop
     * counting as empty.
     */
    private static final Pattern REMOVE_TAG_WHITESPACE_PATTERN = Pattern.compile("<span style=\"display:inline-block;white-space:pre;\" class=\"backup-table-bg-color-text-remove\">\\s*</span>");
    private static final Pattern ADD_TAG_WHITESPACE_PATTERN = Pattern.compile("<span style=\"display:inline-block;white-space:pre;\" class=\"backup-table-bg-color-text-add\">\\s*</span>");

    /**
     * Tag functions handed to the diff generator: true yields the opening span and false yields
     * the closing "</span>". The class names inside them are what the two class patterns below
     * look for when CHANGE rows are recoloured.
     */
    private static final Function<Boolean, String> REMOVE_TAG = f -> f ? "<span style=\"display:inline-block;white-space:pre;\" class=\"backup-table-bg-color-text-remove\">" : "</span>";
    private static final Function<Boolean, String> ADD_TAG = f -> f ? "<span style=\"display:inline-block;white-space:pre;\" class=\"backup-table-bg-color-text-add\">" : "</span>";

    /**
     * Used only by splitDiffTable's CHANGE case, which replaces these class names with
     * "backup-table-bg-color-text-change" so both columns of a changed line share one highlight
     * class.
     */
    private static final Pattern BACKUP_TABLE_BG_COLOR_TEXT_ADD_PATTERN = Pattern.compile("backup-table-bg-color-text-add");
    private static final Pattern BACKUP_TABLE_BG_COLOR_TEXT_REMOVE_PATTERN = Pattern.compile("backup-table-bg-color-text-remove");

    private VaadinDiffRenderer() {
    }

    /**
     * Produces a list of {@link DiffRow} by comparing two string values.
     *
     * @param orig the original String to be compared
     * @param rev  the revised String to be compared
     * @return the list of {@link DiffRow}
     * @throws DiffException
     */
    private static List<DiffRow> getDiffRows(String orig, String rev) throws DiffException {

        // The two tag functions go to the generator so that the spans in the returned line text
        // are the same ones the whitespace and class patterns of this class search for.
        return OldDiffGenerator.generateDiffRows(orig, rev, ADD_TAG, REMOVE_TAG);
    }

    /**
     * Splits the diff for two backup versions (original and revised) so each line of difference
     * is highlighted in left or right column respectively.
     * <br>
     *
     * @param origBackup the original backup content
     * @param revBackup  the revised backup content
     * @return {@link Tuple} of original and revised backup column as <code>String</code>
     * @throws DiffException
     */
    public static Tuple<String, String> splitDiffTable(String origBackup, String revBackup, DiffContext context) throws DiffException {
        // A single number column makes buildTable reserve one column width instead of two. Both
        // settings stay on the caller's context after the call returns.
        context.setTableType(TableType.SINGLE_NUMBER_COLUMN);
        context.setChangePrefixed(false);

        // Each side's counter starts at 1 and advances only when that side gets a real line.
        // Filler rows get a null number, so the numbers skip nothing and still match the line
        // numbers of each input.
        int origRowNumber = 1, revRowNumber = 1;
        // One final list and one pending-context buffer per side. Rows are always added to both
        // sides in pairs, so the two columns keep the same length and stay aligned row for row.
        LinkedList<Row> finalOrigRows = new LinkedList<>();
        LinkedList<Row> origContextRows = new LinkedList<>();
        LinkedList<Row> finalRevRows = new LinkedList<>();
        LinkedList<Row> revContextRows = new LinkedList<>();

        for (final DiffRow diffRow : getDiffRows(origBackup, revBackup)) {
            // START applies until the first row has been written, so leading unchanged lines keep
            // only the context just above the first change. After that, BETWEEN keeps context on
            // both sides of a gap.
            ContextPosition origContextPosition = finalOrigRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;
            ContextPosition revContextPosition = finalOrigRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;

            switch (diffRow.getTag()) {
                case INSERT: {
                    ColumnType colType = ColumnType.INSERT;
                    ColumnType counterRowColType = ColumnType.VOID;

                    boolean ignoredRow = false;
                    // With ignore-empty-lines on, a blank inserted line is shown as common on both
                    // sides. Blank here means null, empty, or only a whitespace highlight span.
                    // Unless all rows are rendered, the pair is also marked ignored and buffered
                    // like context, so it can fold into a separator and be counted as ignored
                    // there.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getNewLine(), ADD_TAG_WHITESPACE_PATTERN)) {
                        colType = ColumnType.COMMON;
                        counterRowColType = ColumnType.COMMON;

                        if (!context.renderAllRows()) {
                            ignoredRow = true;
                        }
                    }

                    // The revised side takes the number and the text. The original side gets a
                    // filler row with a null number and no text, typed VOID, or COMMON when the
                    // line counted as blank.
                    SimpleRow revRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build();

                    SimpleRow origRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .number(null)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(counterRowColType)
                                    .build())
                            .build();

                    // An ignored pair joins the pending context without flushing it. A run of
                    // unchanged lines and blank insertions therefore stays one run for collapsing.
                    if (ignoredRow) {
                        origContextRows.add(origRow);
                        revContextRows.add(revRow);
                        continue;
                    }

                    // Pending context must be flushed before the change row so the output keeps
                    // input order. Afterwards both buffers are empty.
                    addContextRows(finalOrigRows, origContextRows, context, origContextPosition);
                    addContextRows(finalRevRows, revContextRows, context, revContextPosition);

                    finalOrigRows.add(origRow);
                    finalRevRows.add(revRow);
                    break;
                }
                case DELETE: {
                    ColumnType colType = ColumnType.DELETE;
                    ColumnType counterRowColType = ColumnType.VOID;

                    boolean ignoredRow = false;
                    // Mirror of the INSERT case with the sides swapped: the original side carries
                    // the number and text, and the revised side gets the filler.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getOldLine(), REMOVE_TAG_WHITESPACE_PATTERN)) {
                        colType = ColumnType.COMMON;
                        counterRowColType = ColumnType.COMMON;

                        if (!context.renderAllRows()) {
                            ignoredRow = true;
                        }
                    }

                    // Only this side consumes a line number, so the revised counter stays where it
                    // was for the next revised line.
                    SimpleRow origRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build();

                    SimpleRow revRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(null)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(counterRowColType)
                                    .build())
                            .build();

                    if (ignoredRow) {
                        origContextRows.add(origRow);
                        revContextRows.add(revRow);
                        continue;
                    }

                    addContextRows(finalOrigRows, origContextRows, context, origContextPosition);
                    addContextRows(finalRevRows, revContextRows, context, revContextPosition);

                    finalOrigRows.add(origRow);
                    finalRevRows.add(revRow);
                    break;
                }
                case CHANGE: {
                    // CHANGE rows are never ignored. Context is flushed first, then each side gets
                    // a numbered row with its own version of the line.
                    addContextRows(finalOrigRows, origContextRows, context, origContextPosition);
                    addContextRows(finalRevRows, revContextRows, context, revContextPosition);

                    // Every remove class in the old line, and every add class in the new line, is
                    // renamed to the change class. For example, a span with class
                    // backup-table-bg-color-text-remove around "x" becomes one with class
                    // backup-table-bg-color-text-change, so both columns use the same colour.
                    SimpleRow removedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.CHANGE)
                                    .text(BACKUP_TABLE_BG_COLOR_TEXT_REMOVE_PATTERN.matcher(diffRow.getOldLine())
                                            .replaceAll("backup-table-bg-color-text-change"))
                                    .build())
                            .build();

                    SimpleRow insertedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.CHANGE)
                                    .text(BACKUP_TABLE_BG_COLOR_TEXT_ADD_PATTERN.matcher(diffRow.getNewLine())
                                            .replaceAll("backup-table-bg-color-text-change"))
                                    .build())
                            .build();

                    finalOrigRows.add(removedRow);
                    finalRevRows.add(insertedRow);
                    break;
                }
                case EQUAL: {
                    ColumnType colType = ColumnType.COMMON;

                    // Equal lines are only buffered, never written here. They reach the output
                    // through the next addContextRows call, trimmed or whole.
                    origContextRows.add(SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build());

                    // The revised column shows the new line's text while the original column shows
                    // the old line's text.
                    revContextRows.add(SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build());
                    break;
                }
            }
        }

        // Trailing context is written only when at least one change or blank line was written.
        // With identical inputs both lists stay empty, and buildTable returns an empty string for
        // each side.
        if (!finalOrigRows.isEmpty() && !finalRevRows.isEmpty()) {
            addContextRows(finalOrigRows, origContextRows, context, ContextPosition.END);
            addContextRows(finalRevRows, revContextRows, context, ContextPosition.END);
        }

        // Both tables share one RenderContext. buildTable sets the column width on it, but the two
        // lists were filled in pairs and hold equal row counts, so both calls store the same
        // width.
        RenderContext renderContext = RenderContext.from(context);

        // The left element is the original column and the right element is the revised column.
        return new Tuple<>(buildTable(finalOrigRows, renderContext), buildTable(finalRevRows, renderContext));
    }

    public static String unifiedDiffTable(String origBackup, String revBackup, DiffContext context) throws DiffException {
        // Two number columns hold the original and revised line numbers. Changed lines are flagged
        // for prefixing in the single merged column.
        context.setTableType(TableType.DOUBLE_NUMBER_COLUMN);
        context.setChangePrefixed(true);

        int origRowNumber = 1, revRowNumber = 1;
        // contextRows holds unchanged lines waiting to be written. The two block lists gather
        // CHANGE pairs in block mode, so a run of changed lines shows all removals first and then
        // all insertions.
        LinkedList<Row> finalRows = new LinkedList<>();
        LinkedList<Row> contextRows = new LinkedList<>();
        LinkedList<Row> removedBlockRows = new LinkedList<>();
        LinkedList<Row> insertedBlockRows = new LinkedList<>();

        for (final DiffRow diffRow : getDiffRows(origBackup, revBackup)) {
            // One position drives the single merged list: START before anything is written,
            // BETWEEN after.
            ContextPosition contextPosition = finalRows.isEmpty() ? ContextPosition.START : ContextPosition.BETWEEN;

            switch (diffRow.getTag()) {
                case INSERT: {
                    boolean ignoredRow = false;

                    ColumnType colType = ColumnType.INSERT;
                    // Same blank-line rule as the split view. A blank line shown as common and not
                    // fully rendered is buffered with the context instead of written.
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getNewLine(), ADD_TAG_WHITESPACE_PATTERN)) {
                        colType = ColumnType.COMMON;
                        if (!context.renderAllRows()) {
                            ignoredRow = true;
                        }
                    }

                    SimpleRow currentRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(null)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build();

                    if (ignoredRow) {
                        contextRows.add(currentRow);
                        continue;
                    }

                    // A pending change block is written before this row so it keeps its place in
                    // input order. Block rows go out before pending context: in block mode the
                    // context ahead of a block was already flushed when the block started.
                    if (context.isChangeLinesByBlock()) {
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                    }

                    addContextRows(finalRows, contextRows, context, contextPosition);
                    finalRows.add(currentRow);
                    break;
                }
                case DELETE: {
                    boolean ignoredRow = false;

                    ColumnType colType = ColumnType.DELETE;
                    if (context.isIgnoreEmptyLines() && isEmpty(diffRow.getOldLine(), REMOVE_TAG_WHITESPACE_PATTERN)) {
                        colType = ColumnType.COMMON;
                        if (!context.renderAllRows()) {
                            ignoredRow = true;
                        }
                    }

                    SimpleRow currentRow = SimpleRow.builder()
                            .ignored(ignoredRow)
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(null)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build();

                    if (ignoredRow) {
                        contextRows.add(currentRow);
                        continue;
                    }

                    if (context.isChangeLinesByBlock()) {
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                    }

                    addContextRows(finalRows, contextRows, context, contextPosition);
                    finalRows.add(currentRow);
                    break;
                }
                case CHANGE: {
                    // Context ahead of the change is flushed first. In block mode this happens on
                    // the first CHANGE of a run, and later CHANGE rows find the buffer already
                    // empty.
                    addContextRows(finalRows, contextRows, context, contextPosition);

                    // The merged view shows a change as a delete row numbered on the original
                    // side, then an insert row numbered on the revised side. They are typed DELETE
                    // and INSERT rather than CHANGE.
                    SimpleRow removedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(null)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.DELETE)
                                    .text(diffRow.getOldLine())
                                    .build())
                            .build();

                    SimpleRow insertedRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(null)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(ColumnType.INSERT)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build();

                    // Block mode example: three changed lines a, b, c come out as -a -b -c +a' +b'
                    // +c'. Without it they come out as -a +a' -b +b' -c +c'.
                    if (context.isChangeLinesByBlock()) {
                        removedBlockRows.add(removedRow);
                        insertedBlockRows.add(insertedRow);
                    } else {
                        finalRows.add(removedRow);
                        finalRows.add(insertedRow);
                    }
                    break;
                }
                case EQUAL: {
                    // An equal line ends any change run, so the collected block is written before
                    // this line is buffered as context.
                    if (context.isChangeLinesByBlock()) {
                        addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
                    }

                    ColumnType colType = ColumnType.COMMON;
                    // Only the new line's text is shown for an equal line. Both line numbers
                    // advance together.
                    contextRows.add(SimpleRow.builder()
                            .column(NumberCol.builder()
                                    .colIndex(0)
                                    .number(origRowNumber++)
                                    .build())
                            .column(NumberCol.builder()
                                    .colIndex(1)
                                    .number(revRowNumber++)
                                    .build())
                            .column(TextCol.builder()
                                    .diffContext(context)
                                    .colType(colType)
                                    .text(diffRow.getNewLine())
                                    .build())
                            .build());
                    break;
                }
            }
        }

        // Writes a block still pending when the input ends on changed lines.
        if (context.isChangeLinesByBlock()) {
            addChangeBlockRows(finalRows, removedBlockRows, insertedBlockRows);
        }

        // In render-all mode the remaining buffer is appended as is. Otherwise it is trimmed as
        // end context only if something was written; with no changes the buffered lines are
        // discarded and an empty string is returned.
        if (context.renderAllRows()) {
            finalRows.addAll(contextRows);
        } else if (!finalRows.isEmpty()) {
            addContextRows(finalRows, contextRows, context, ContextPosition.END);
        }

        return buildTable(finalRows, RenderContext.from(context));
    }

    /**
     * Appends all deletions, then all insertions, and clears both lists so the next block starts
     * empty. With empty lists it does nothing, which is why callers can invoke it freely before
     * any non-CHANGE row.
     */
    private static void addChangeBlockRows(LinkedList<Row> finalRows, LinkedList<Row> deletedBlockRows, LinkedList<Row> insertedBlockRows) {
        finalRows.addAll(deletedBlockRows);
        finalRows.addAll(insertedBlockRows);

        deletedBlockRows.clear();
        insertedBlockRows.clear();
    }

    /**
     * Null or "" counts as empty. Any other string counts as empty only if it is exactly one
     * whitespace-only span of the given pattern, so text outside the span makes it non-empty.
     */
    private static boolean isEmpty(String string, final Pattern TAG_PATTERN) {
        if (Objects.isNull(string) || string.isEmpty()) {
            return true;
        }

        return TAG_PATTERN.matcher(string).matches();
    }

    /**
     * Adds one empty number cell per number column with indices 0 to numColCount - 1, then the
     * separator cell. A count of 2 gives cells 0 and 1 before the separator, lining it up with
     * unified rows.
     */
    private static SimpleRow buildSeparatorRow(int numColCount, SeparatorCol separatorCol) {
        SimpleRow.SimpleRowBuilder builder = SimpleRow.builder();
        for (int i = 0; i < numColCount; i++) {
            builder.column(NumberCol.builder()
                    .colIndex(i)
                    .build());
        }

        return builder.column(separatorCol).build();
    }

    private static void addContextRows(LinkedList<Row> finalRows,
                                       LinkedList<Row> contextRows,
                                       DiffContext diffContext,
                                       ContextPosition contextPosition) {
        // An empty buffer adds nothing, not even a separator.
        if (contextRows.isEmpty()) {
            return;
        }

        final int contextSize = diffContext.getContextSize();
        // A run collapses only when it has at least two rows beyond the rows kept visible. START
        // and END keep contextSize rows, BETWEEN keeps contextSize on each side. With contextSize
        // 3, a BETWEEN run needs 8 rows: 7 are all shown, while 8 show 3, a separator for 2, and
        // 3. This also keeps every subList bound below in range.
        final int minContextRowsCount = 2 + (ContextPosition.BETWEEN == contextPosition ? (diffContext.getContextSize() * 2) : diffContext.getContextSize());

        if (diffContext.renderAllRows() || contextRows.size() < minContextRowsCount) {
            finalRows.addAll(contextRows);
        } else {
            switch (contextPosition) {
                case START: {
                    // START keeps only the last contextSize rows before the first change and folds
                    // everything above them. For example, 10 rows with contextSize 3 fold rows 0
                    // to 6 (7 rows) and show rows 7 to 9.
                    List<Row> separatorRows = contextRows.subList(0, contextRows.size() - contextSize);
                    // Ignored rows are reported apart from hidden ones, and hiddenRowCount leaves
                    // them out. Seven folded rows with 2 ignored give 5 hidden and 2 ignored.
                    int ignoredRowCount = (int) separatorRows.stream().filter(Row::isIgnored).count();

                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(), SeparatorCol.builder()
                            .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                            .ignoredRowCount(ignoredRowCount)
                            .build()));
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));
                    break;
                }
                case BETWEEN: {
                    // BETWEEN shows contextSize rows after the previous change, folds the middle,
                    // and shows contextSize rows before the next change.
                    finalRows.addAll(contextRows.subList(0, contextSize));

                    List<Row> separatorRows = contextRows.subList(contextSize, contextRows.size() - contextSize);
                    int ignoredRowCount = (int) separatorRows.stream().filter(Row::isIgnored).count();

                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(), SeparatorCol.builder()
                            .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                            .ignoredRowCount(ignoredRowCount)
                            .build()));
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize, contextRows.size()));

                    break;
                }
                case END: {
                    // END shows contextSize rows after the last change and folds everything else.
                    // No rows follow the separator.
                    finalRows.addAll(contextRows.subList(0, contextSize));

                    List<Row> separatorRows = contextRows.subList(contextSize, contextRows.size());
                    int ignoredRowCount = (int) separatorRows.stream().filter(Row::isIgnored).count();

                    finalRows.add(buildSeparatorRow(diffContext.getNumberColumnCount(), SeparatorCol.builder()
                            .hiddenRowCount(separatorRows.size() - ignoredRowCount)
                            .ignoredRowCount(ignoredRowCount)
                            .build()));
                    break;
                }
            }
        }

        // Cleared only after every subList view has been read, because clearing the backing list
        // first would empty those views too.
        contextRows.clear();
    }

    public static String searchInBackup(@NonNull String string, @NonNull SearchContext searchContext) {
        Queue<TextFragment> textFragments = split(string, searchContext);
        List<Row> rows = convertToRows(textFragments, searchContext);
        return buildTable(rows, RenderContext.from(searchContext));
    }

    private static String buildTable(List<Row> rows, RenderContext context) {
        // Returning an empty string here is how identical diffs, or searches with nothing to show,
        // produce no table markup at all.
        if (rows.isEmpty()) {
            return "";
        }

        // The number-column width grows with the row count: below 10 gives 2, below 100 gives 2.5,
        // below 1000 gives 3, otherwise 3.5. For example, 250 rows give 3, and a double-number
        // table reserves 6 in total.
        float columnWidth = rows.size() < 10 ? 2 : (rows.size() < 100 ? 2.5f : (rows.size() < 1000 ? 3 : 3.5f));
        float totalNumColWidth = TableType.SINGLE_NUMBER_COLUMN == context.getTableType() ? columnWidth : columnWidth * 2;

        // Stored on the shared context before any row renders.
        context.setColumnWidth(columnWidth);

        StringBuilder sb = new StringBuilder();

        // The wrappers opened here are closed by the two div tags after the table. Any change in
        // how many divs these helpers open must be matched there.
        VaadinTableUtils.outerWrapperDivOpen(sb);
        VaadinTableUtils.scrollCoverDiv(sb, totalNumColWidth);
        VaadinTableUtils.innerWrapperDivOpen(sb, totalNumColWidth);
        sb.append("<table cellpadding=\"0\" cellspacing=\"0\" style=\"font-size: 16px;width:100%;\">");

        for (Row row : rows) {
            row.render(sb, context);
        }

        sb.append("</table>");
        sb.append("</div>"); // open in innerWrapperDivOpen
        sb.append("</div>"); // open in outerWrapperDivOpen

        return sb.toString();
    }

    private static Queue<TextFragment> split(final String string, final SearchContext searchContext) {
        // Regex search uses the term as a Java pattern. Plain search matches the term as a
        // substring, ignoring case.
        if (searchContext.isSearchByRegex()) {
            return splitByRegex(string, searchContext.getTerm());
        } else {
            return splitByContains(string, searchContext.getTerm());
        }
    }

    /**
     * Splits the string at each match. The text before a match becomes a non-matching fragment,
     * the match a matching one, and the tail a final non-matching one, so joining the fragments
     * gives back the input. For example, "a1b22" with \d+ gives "a", "1" (match), "b", "22"
     * (match).
     */
    private static Queue<TextFragment> splitByRegex(final String string, final String regex) {
        Queue<TextFragment> textFragments = new LinkedList<>();
        // An invalid pattern makes Pattern.compile throw PatternSyntaxException, which reaches the
        // caller of searchInBackup.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(string);

        int stringIndex = 0;
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();

            if (stringIndex < startIndex) {
                textFragments.add(TextFragment.builder()
                        .string(string.substring(stringIndex, startIndex))
                        .matches(false)
                        .build());
            }

            stringIndex = endIndex;

            textFragments.add(TextFragment.builder()
                    .string(string.substring(startIndex, endIndex))
                    .matches(true)
                    .build());
        }

        if (stringIndex < string.length()) {
            textFragments.add(TextFragment.builder()
                    .string(string.substring(stringIndex))
                    .matches(false)
                    .build());
        }

        return textFragments;
    }

    /**
     * Both sides are lowercased for comparison, but the fragments are cut from the original
     * string, so the original case is kept. Searching resumes after each match, so matches do not
     * overlap: "aaa" with term "aa" gives "aa" (match) then "a". An empty term skips the loop and
     * yields the whole string as one non-matching fragment.
     */
    private static Queue<TextFragment> splitByContains(final String string, final String term) {
        Queue<TextFragment> textFragments = new LinkedList<>();

        int stringIndex = 0;
        int startIndex;
        while (!term.isEmpty() && (startIndex = string.toLowerCase().indexOf(term.toLowerCase(), stringIndex)) != -1) {
            if (stringIndex < startIndex) {
                textFragments.add(TextFragment.builder()
                        .string(string.substring(stringIndex, startIndex))
                        .matches(false)
                        .build());
            }

            stringIndex = startIndex + term.length();

            textFragments.add(TextFragment.builder()
                    .string(string.substring(startIndex, stringIndex))
                    .matches(true)
                    .build());
        }

        // Also produces no fragment at all for an empty input string.
        if (stringIndex < string.length()) {
            textFragments.add(TextFragment.builder()
                    .string(string.substring(stringIndex))
                    .matches(false)
                    .build());
        }

        return textFragments;
    }

    /**
     * A row is a line made of one or more fragments, and it counts as matching if any of its
     * fragments matched. Non-matching rows wait in contextRows until the next matching row, or the
     * end, decides how many of them to show.
     */
    private static List<Row> convertToRows(Queue<TextFragment> textFragments, final SearchContext searchContext) {
        LinkedList<Row> finalRows = new LinkedList<>();
        List<SimpleRow> contextRows = new LinkedList<>();

        int rowNumber = 1;
        TextFragment innerTf;
        boolean currentRowMatches = false;
        final int contextSize = searchContext.getContextSize();

        FragmentedTextColumn.FragmentedTextColumnBuilder textColumnBuilder = FragmentedTextColumn.builder();

        TextFragment outerTf;
        // The row builder carries over between outer fragments, so one line can collect pieces
        // from several fragments. A row closes only when a fragment reports a line ending.
        while (Objects.nonNull(outerTf = textFragments.poll())) {
            Queue<TextFragment> innerTfs = outerTf.splitByLineEnding();

            while (Objects.nonNull(innerTf = innerTfs.poll())) {
                textColumnBuilder.textFragment(innerTf);
                currentRowMatches = currentRowMatches || innerTf.isMatches();

                // The last fragment of the input also closes a row, so text without a trailing
                // line ending still yields its final line.
                if (innerTf.isLineEndingFragment() || (innerTfs.isEmpty() && textFragments.isEmpty())) {
                    SimpleRow currentRow = SimpleRow.builder()
                            .column(NumberCol.builder()
                                            .number(rowNumber)
                                    .build())
                            .column(textColumnBuilder
                                            .matches(currentRowMatches)
                                    .build())
                            .build();

                    if (searchContext.renderAllRows()) {
                        finalRows.add(currentRow);
                    } else if (currentRowMatches) {
                        // The first match needs only contextSize rows before it, while later
                        // matches need contextSize after the previous match and before this one.
                        // With contextSize 2 on a later match, 5 buffered rows are all shown; 6
                        // show 2, a separator hiding 2, and 2 more.
                        int rowContextRequired = finalRows.isEmpty() ? contextSize : contextSize * 2;
                        int contextRowSize = contextRows.size();

                        if (contextRowSize <= rowContextRequired + 1) {
                            finalRows.addAll(contextRows);
                        } else {
                            // Before the first match no leading rows are kept. Otherwise the first
                            // contextSize rows follow the previous match, and the buffer is
                            // narrowed to the rest.
                            if (!finalRows.isEmpty()) {
                                finalRows.addAll(contextRows.subList(0, contextSize));

                                contextRows = contextRows.subList(contextSize, contextRowSize);
                                contextRowSize = contextRows.size();
                            }

                            // The separator hides what remains after keeping the last contextSize
                            // rows. In the example, 4 rows remain after narrowing, so it hides 2.
                            finalRows.add(SimpleRow.builder()
                                    .column(NumberCol.builder()
                                            .colIndex(0)
                                            .build())
                                    .column(SeparatorCol.builder()
                                            .hiddenRowCount(contextRowSize - contextSize)
                                            .build())
                                    .build());

                            finalRows.addAll(contextRows.subList(contextRowSize - contextSize, contextRowSize));
                        }

                        // Emptied before the matching row is added so the next run of non-matching
                        // lines starts fresh.
                        contextRows.clear();

                        finalRows.add(currentRow);
                    } else {
                        contextRows.add(currentRow);
                    }

                    // Every line advances the number, hidden or not, so shown numbers match the
                    // lines of the input. The builder and the match flag reset for the next line.
                    rowNumber++;
                    textColumnBuilder = FragmentedTextColumn.builder();
                    currentRowMatches = false;
                }
            }
        }

        int nonMatchingRowCount;
        if (!searchContext.renderAllRows() && (nonMatchingRowCount = contextRows.size()) > 0) {
            if (nonMatchingRowCount <= contextSize + 1) {
                finalRows.addAll(contextRows);
            } else {
                finalRows.addAll(contextRows.subList(0, contextSize));

                finalRows.add(SimpleRow.builder()
                        .column(NumberCol.builder()
                                .colIndex(0)
                                .build())
                        .column(SeparatorCol.builder()
                                .hiddenRowCount(nonMatchingRowCount - contextSize)
                                .build())
                        .build());
            }
        }

        return finalRows;
    }

}
