/*
 * Renders a line-number cell offset by its column index, showing a non-breaking space when the
 * number is absent.
 */
package net.dravevan.business.diff.vaadin;

import java.util.Objects;

import lombok.Builder;

@Builder
class NumberCol implements Column {

    private int colIndex;
    private final Integer number;

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        // The left margin grows with the index: index 2 at width 40 gives a margin of 80.
        float marginLeft = colIndex * context.getColumnWidth();
        VaadinTableUtils.numColTdOpen(sb, context.getColumnWidth(), marginLeft);
        VaadinTableUtils.numColDivOpen(sb);
        if (Objects.nonNull(number)) {
            sb.append(number);
        } else {
            sb.append("&nbsp;");
        }
        sb.append("</div>");
        sb.append("</td>");
    }
}
