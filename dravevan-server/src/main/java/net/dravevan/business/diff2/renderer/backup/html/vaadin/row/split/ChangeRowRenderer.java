/*
 * Writes the line-number cell of a changed split row. The cell is absolutely positioned at the
 * left edge and cannot be selected, and it holds either the row's line number or a non-breaking
 * space. SplitContainerRenderer's inner wrapper leaves a left margin for this number column.
 */
package net.dravevan.business.diff2.renderer.backup.html.vaadin.row.split;

import java.util.Objects;

import net.dravevan.business.diff2.generator.rows.split.ChangeSplitRow;
import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

public class ChangeRowRenderer implements RowRenderer<SplitRow, StringBuilder, BackupDiffRendererContext> {

    public static final String EMPTY_HTML_CHAR = "&nbsp;";
    /**
     * The user-select none rules keep line numbers out of text the reader copies.
     */
    private static final String NUM_COL_TD_OPEN_FORMAT =
            "<td style=\"width:%fem;margin-left:%fem;position:absolute;"
                    + "left:0;text-align: center;"
                    + "-webkit-user-select: none;"
                    + "-moz-user-select: none;"
                    + "-ms-user-select: none;"
                    + "user-select: none;\">"
                    + "<div style=\"width:100%;display:inline-block;\" class=\"backup-table-color-num-col\">";

    @Override
    public void render(SplitRow row, StringBuilder resultBuilder, BackupDiffRendererContext context) {
        // A row of any other SplitRow type fails here with ClassCastException.
        ChangeSplitRow changeRow = (ChangeSplitRow) row;
        resultBuilder.append(NUM_COL_TD_OPEN_FORMAT);
        // With no line number on this side, &nbsp; keeps the cell from collapsing.
        if (Objects.isNull(changeRow.getLineNumber())) {
            resultBuilder.append(EMPTY_HTML_CHAR);
        } else {
            resultBuilder.append(changeRow.getLineNumber());
        }
        // Closes the inner div and then the cell, in reverse of the opening order.
        resultBuilder.append("</div>");
        resultBuilder.append("</td>");
    }
}
