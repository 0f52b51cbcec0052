/*
 * Container renderer for unified rows that writes no wrapper markup. The unified output therefore
 * holds only what the row renderers append, unlike the split container with its wrapper divs and
 * table.
 */
package net.dravevan.business.diff2.renderer.backup.html.vaadin;

import java.util.List;
import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.container.AbstractUnifiedContainerRenderer;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

final class UnifiedContainerRenderer extends AbstractUnifiedContainerRenderer<StringBuilder, BackupDiffRendererContext> {

    UnifiedContainerRenderer(Supplier<RowRendererFactory<UnifiedRow, StringBuilder, BackupDiffRendererContext>> rowRendererFactorySupplier) {
        super(rowRendererFactorySupplier);
    }

    /**
     * Appends nothing, and so does closeContainer; the builder, context and rows are all ignored.
     */
    @Override
    public void openContainer(final StringBuilder resultBuilder, final BackupDiffRendererContext context, final List<UnifiedRow> rows) {
    }

    @Override
    public void closeContainer(final StringBuilder resultBuilder, final BackupDiffRendererContext context, final List<UnifiedRow> rows) {
    }

}
