/*
 * Template for turning a library diff, a list of tagged DiffRow lines, into display rows with
 * unchanged stretches folded. build hands each raw row by tag to a subclass handler, which buffers
 * context lines and flushes them into its output before each changed line; lastRowPostHook then
 * flushes whatever is still buffered. addContextRows does the folding: it keeps contextSize rows
 * next to a change and replaces the rest with one separator row built by the subclass.
 */
package net.dravevan.business.diff2.generator.rows;

import com.github.difflib.text.DiffRow;

import java.util.List;
import java.util.regex.Pattern;

import net.dravevan.business.diff.ContextPosition;
import net.dravevan.business.diff2.generator.DiffContext;

import org.springframework.util.StringUtils;

public abstract class AbstractRowsBuilder<T extends AbstractRow<?>, C extends DiffContext> {

    /**
     * Handlers run in input order and keep state between calls, so rows must arrive exactly in
     * diff order; the final hook runs once after the loop to flush trailing context.
     */
    public void build(List<DiffRow> rawDiffRows, C context) {
        for (DiffRow rawDiffRow : rawDiffRows) {
            switch (rawDiffRow.getTag()) {
                case INSERT:
                    insert(rawDiffRow, context);
                    break;
                case DELETE:
                    delete(rawDiffRow, context);
                    break;
                case CHANGE:
                    change(rawDiffRow, context);
                    break;
                case EQUAL:
                    equal(rawDiffRow, context);
                    break;
            }
        }
        lastRowPostHook(context);
    }

    protected abstract void insert(DiffRow rawDiffRow, C context);

    protected abstract void delete(DiffRow rawDiffRow, C context);

    protected abstract void change(DiffRow rawDiffRow, C context);

    protected abstract void equal(DiffRow rawDiffRow, C context);

    protected abstract void lastRowPostHook(C context);

    protected abstract T buildSeparatorRow(int hiddenRowsCount, int ignoredRowsCount);

    /**
     * A line counts as common only when the context asks to ignore empty lines and the line is
     * null, empty, or wholly matched by the given whitespace pattern.
     */
    protected boolean isCommonLine(String line, C context, Pattern whiteSpacePattern) {
        return context.isIgnoreEmptyLines() && isEmptyLine(line, whiteSpacePattern);
    }

    protected boolean isEmptyLine(String line, Pattern whiteSpacePattern) {
        return StringUtils.isEmpty(line) || whiteSpacePattern.matcher(line).matches();
    }

    /**
     * Ignored lines are common lines that may also be folded away; when the complete context is
     * requested nothing is folded, so this returns false even for blank lines.
     */
    protected boolean isIgnoredLine(String line, C context, Pattern whiteSpacePattern) {
        return !context.isBuildCompleteContext() && isCommonLine(line, context, whiteSpacePattern);
    }

    /**
     * Moves the buffered contextRows into finalRows, folded or not, and always leaves the buffer
     * empty; an empty buffer adds nothing.
     */
    protected void addContextRows(List<T> finalRows, List<T> contextRows, DiffContext diffContext,
                                  ContextPosition contextPosition) {
        if (contextRows.isEmpty()) {
            return;
        }
        int contextSize = diffContext.getContextSize();
        // The extra 2 means at least two rows must be hidden before a separator is added. With
        // contextSize 3, START or END need 5 buffered rows (3 kept, 2 folded) and BETWEEN needs 8
        // (3 kept on each side, 2 folded); with fewer, all rows are copied as they are.
        int minContextRowsCount = 2 + (ContextPosition.BETWEEN == contextPosition ? diffContext.getContextSize() * 2
                : diffContext.getContextSize());
        if (!diffContext.isBuildCompleteContext() && contextRows.size() >= minContextRowsCount) {
            switch (contextPosition) {
                case START:
                    List<T> separatorRows = contextRows.subList(0, contextRows.size() - contextSize);
                    // Folded rows flagged ignored are reported apart from the rest; for example 4
                    // folded rows with 1 ignored give a separator with hidden 3 and ignored 1.
                    int ignoredRowCount = (int) separatorRows.stream().filter(AbstractRow::isIgnored).count();
                    int hiddenRowsCount = separatorRows.size() - ignoredRowCount;
                    finalRows.add(buildSeparatorRow(hiddenRowsCount, ignoredRowCount));
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize,
                            contextRows.size()));
                    break;
                case BETWEEN:
                    // Between two changes, context is kept on both sides of the separator.
                    finalRows.addAll(contextRows.subList(0, contextSize));
                    separatorRows = contextRows.subList(contextSize, contextRows.size() - contextSize);
                    ignoredRowCount = (int) separatorRows.stream().filter(AbstractRow::isIgnored).count();
                    hiddenRowsCount = separatorRows.size() - ignoredRowCount;
                    finalRows.add(buildSeparatorRow(hiddenRowsCount, ignoredRowCount));
                    finalRows.addAll(contextRows.subList(contextRows.size() - contextSize,
                            contextRows.size()));
                    break;
                case END:
                    // After the last change only the leading context stays; the tail is folded.
                    finalRows.addAll(contextRows.subList(0, contextSize));
                    separatorRows = contextRows.subList(contextSize, contextRows.size());
                    ignoredRowCount = (int) separatorRows.stream().filter(AbstractRow::isIgnored).count();
                    hiddenRowsCount = separatorRows.size() - ignoredRowCount;
                    finalRows.add(buildSeparatorRow(hiddenRowsCount, ignoredRowCount));
                    break;
            }
        } else {
            finalRows.addAll(contextRows);
        }
        // The sublists above are views of this buffer, so it is cleared only after their elements
        // were copied into finalRows.
        contextRows.clear();
    }
}
