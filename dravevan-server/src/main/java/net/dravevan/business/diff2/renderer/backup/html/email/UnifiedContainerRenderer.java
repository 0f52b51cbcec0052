/*
 * Container renderer for the email unified view. It leaves row rendering to the renderers from the
 * supplied factory and writes no wrapper of its own around them.
 */
package net.dravevan.business.diff2.renderer.backup.html.email;

import java.util.List;
import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.container.AbstractUnifiedContainerRenderer;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

/**
 * Unified container renderer for unified email diff view.
 *
 */
final class UnifiedContainerRenderer extends AbstractUnifiedContainerRenderer<StringBuilder, BackupDiffRendererContext> {
    /**
     * EmailBackupDiffRenderer passes UnifiedRowRenderFactory::new here.
     */
    UnifiedContainerRenderer(Supplier<RowRendererFactory<UnifiedRow, StringBuilder, BackupDiffRendererContext>> rowRendererFactorySupplier) {
        super(rowRendererFactorySupplier);
    }

    /**
     * Because no opening or closing markup is added, the result holds only what the row renderers
     * append.
     */
    @Override
    public void openContainer(StringBuilder resultBuilder, BackupDiffRendererContext context, List<UnifiedRow> diffRows) {
        // nothing to do here
    }

    @Override
    public void closeContainer(StringBuilder resultBuilder, BackupDiffRendererContext context, List<UnifiedRow> diffRows) {
        // nothing to do here
    }
}
