/*
 * Renders one diff text cell styled by its column type, with an optional prefix line and a
 * placeholder for empty text.
 */
package net.dravevan.business.diff.vaadin;

import java.util.Objects;

import lombok.Builder;
import net.dravevan.business.diff.ColumnType;
import net.dravevan.business.diff.DiffContext;

@Builder
public class TextCol implements Column {

    private final String text;
    private final ColumnType colType;
    private final DiffContext diffContext;

    @Override
    public void render(StringBuilder sb, RenderContext context) {
        VaadinTableUtils.textColTdOpen(sb);
        VaadinTableUtils.textColDivOpen(sb, colType);
        // Prefixing is decided by the diff context held by this column, not by the render context
        // passed in.
        if (diffContext.isChangePrefixed()) {
            VaadinTableUtils.textColumnPrefixLine(sb, colType);
        }
        // Null or empty text becomes &nbsp; so the cell never renders empty.
        if (Objects.nonNull(text) && !text.isEmpty()) {
            sb.append(text);
        } else {
            sb.append("&nbsp;");
        }
        sb.append("</div>");
        sb.append("</td>");
    }
}
