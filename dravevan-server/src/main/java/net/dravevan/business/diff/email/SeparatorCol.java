/*
 * Renders the summary cell that stands in place of hidden context rows, with a HIDDEN-type prefix
 * when the context is prefixed.
 */
package net.dravevan.business.diff.email;

import lombok.Builder;

import net.dravevan.business.diff.ColumnType;

import static net.dravevan.business.diff.email.EmailTableUtils.*;

@Builder
public class SeparatorCol implements Column {

    private static final String SIMPLE_TEMPLATE = "...(%d lines hidden)";
    private static final String COMPLEX_TEMPLATE = "...(%d lines hidden, %d empty line(s) ignored)";

    private int hiddenRowCount;
    private int ignoredRowCount;

    @Override
    public void render(RenderContext context) {
        StringBuilder sb = context.getTextColumnsBuilder();

        if (context.isPrefixed()) {
            textColumnPrefixLine(sb, ColumnType.HIDDEN);
        }

        openTextColumnTag(sb, ColumnType.HIDDEN);

        // The longer wording is used only when some ignored empty lines were hidden. For example,
        // 5 and 2 give "...(5 lines hidden, 2 empty line(s) ignored)"; hiddenRowCount does not
        // include those ignored rows.
        String text = ignoredRowCount > 0
                ? String.format(COMPLEX_TEMPLATE, hiddenRowCount, ignoredRowCount)
                : String.format(SIMPLE_TEMPLATE, hiddenRowCount);

        sb.append(text);

        closeTextColumnTag(sb);
    }

}
