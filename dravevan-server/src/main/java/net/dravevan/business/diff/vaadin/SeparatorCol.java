/*
 * Renders a cell standing in for a run of hidden lines, with an optional prefix line, stating how
 * many lines were hidden and ignored.
 */
package net.dravevan.business.diff.vaadin;

import lombok.Builder;
import net.dravevan.business.diff.ColumnType;

@Builder
public class SeparatorCol implements Column {

    private static final String SIMPLE_TEMPLATE = "...(%d lines hidden)";
    private static final String COMPLEX_TEMPLATE = "...(%d lines hidden, %d empty line(s) ignored)";

    private int hiddenRowCount;
    private int ignoredRowCount;

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        VaadinTableUtils.textColTdOpen(sb);
        VaadinTableUtils.textColDivOpen(sb, ColumnType.HIDDEN);
        if (context.isPrefixed()) {
            VaadinTableUtils.textColumnPrefixLine(sb, ColumnType.HIDDEN);
        }
        // The ignored count is shown only when positive: hidden 5 and ignored 2 give "...(5 lines
        // hidden, 2 empty line(s) ignored)", while ignored 0 gives "...(5 lines hidden)".
        String text = (ignoredRowCount > 0)
                ? String.format(COMPLEX_TEMPLATE, hiddenRowCount, ignoredRowCount)
                : String.format(SIMPLE_TEMPLATE, hiddenRowCount);
        sb.append(text);
        sb.append("</div>");
        sb.append("</td>");

    }
}
