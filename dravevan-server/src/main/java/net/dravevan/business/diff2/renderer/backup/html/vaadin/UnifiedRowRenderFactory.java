/*
 * Supplies the row renderers for unified output, one for each row kind: insert, delete, common and
 * separator. Unlike the split factory, it has no change or void renderer. VaadinBackupDiffRenderer
 * passes UnifiedRowRenderFactory::new to UnifiedContainerRenderer, so the container gets its
 * factories through that supplier.
 */
package net.dravevan.business.diff2.renderer.backup.html.vaadin;

import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.unified.CommonRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.unified.DeleteRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.unified.InsertRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.unified.SeparatorRowRenderer;
import net.dravevan.business.diff2.renderer.row.AbstractUnifiedRowRendererFactory;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

final class UnifiedRowRenderFactory extends AbstractUnifiedRowRendererFactory<StringBuilder, BackupDiffRendererContext> {

    @Override
    public RowRenderer<UnifiedRow, StringBuilder, BackupDiffRendererContext> getInsertRowRenderer() {
        // These renderers share class names with the split ones but come from the row.unified
        // package, as the imports fix. Each getter returns a new instance.
        return new InsertRowRenderer();
    }

    @Override
    public RowRenderer<UnifiedRow, StringBuilder, BackupDiffRendererContext> getDeleteRowRenderer() {
        return new DeleteRowRenderer();
    }

    @Override
    public RowRenderer<UnifiedRow, StringBuilder, BackupDiffRendererContext> getCommonRowRenderer() {
        return new CommonRowRenderer();
    }

    @Override
    public RowRenderer<UnifiedRow, StringBuilder, BackupDiffRendererContext> getSeparatorRowRenderer() {
        return new SeparatorRowRenderer();
    }

}
