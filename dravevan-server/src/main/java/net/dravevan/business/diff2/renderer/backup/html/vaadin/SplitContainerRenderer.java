package net.dravevan.business.diff2.renderer.backup.html.vaadin;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.container.AbstractSplitContainerRenderer;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

/**
 * Container Renderer for {@link SplitRow}s
 *
 */
public class SplitContainerRenderer extends AbstractSplitContainerRenderer<StringBuilder, BackupDiffRendererContext> {

    private static final String OUTER_WRAPPER_DIV_COLOR_CLASS =
            "<div style=\"position:relative;border-radius:0;border-style:solid;border-width:1px;\" class=\"backup-table-border-color\">";
    /**
     * %f prints six decimals, so a width of 2.5 is written as 2.500000em in the style attribute.
     */
    private static final String SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE =
            "<div style=\"width:%fem;height:2em;position:absolute;left:0;bottom:0;\" class=\" backup-table-color-num-col\"></div>";
    /**
     * %% emits a literal percent sign. The column width appears twice, in calc() and in
     * margin-left, so the scrolling area starts right of the number column. For example, 3em gives
     * calc(100% - 3.000000em).
     */
    private static final String INNER_WRAPPER_DIV_TEMPLATE =
            "<div style=\"width:calc(100%% - %fem);margin-left:%fem;white-space: nowrap;overflow-x:auto;\">";

    SplitContainerRenderer(Supplier<RowRendererFactory<SplitRow, StringBuilder, BackupDiffRendererContext>> rowRendererFactorySupplier) {
        super(rowRendererFactorySupplier);
    }

    /**
     * Leaves the outer div, the inner div and the table open. The scroll cover div is closed
     * inline.
     */
    @Override
    public void openContainer(final StringBuilder resultBuilder, final BackupDiffRendererContext rendererContext, final List<SplitRow> rows) {
        final int size = rows.size();
        // The number-column width steps up with the row count: 9 rows give 2em, 150 rows give 3em,
        // and 1000 or more give 3.5em.
        final float columnWidth = size < 10 ? 2f : size < 100 ? 2.5f : size < 1000 ? 3f : 3.5f;

        // outer wrapper div to set border and border color for the table
        resultBuilder.append(OUTER_WRAPPER_DIV_COLOR_CLASS);
        // scroll cover div to cover the text that is hidden under the numbers column when scrolling
        resultBuilder.append(String.format(Locale.ROOT, SCROLL_COVER_DIV_COLOR_CLASS_TEMPLATE, columnWidth));
        // inner wrapper to contain all horizontal scrollbars of the table
        resultBuilder.append(String.format(Locale.ROOT, INNER_WRAPPER_DIV_TEMPLATE, columnWidth, columnWidth));
        // opening of the table
        resultBuilder.append("<table cellpadding=\"0\" cellspacing=\"0\" style=\"font-size: 16px;width:100%;\">");
    }

    /**
     * Must mirror openContainer in reverse order: table first, then the inner div, then the outer
     * div.
     */
    @Override
    public void closeContainer(final StringBuilder resultBuilder, final BackupDiffRendererContext rendererContext, final List<SplitRow> rows) {
        resultBuilder.append("</table>");
        resultBuilder.append("</div>"); // inner wrapper
        resultBuilder.append("</div>"); // outer wrapper
    }
}
