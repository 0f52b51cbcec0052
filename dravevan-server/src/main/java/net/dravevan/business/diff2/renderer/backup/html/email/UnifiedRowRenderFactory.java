/*
 * Supplies the email unified row renderers, one for each row kind: insert, delete, common and
 * separator. EmailBackupDiffRenderer passes this class's constructor reference to
 * UnifiedContainerRenderer, and every getter returns a new instance.
 */
package net.dravevan.business.diff2.renderer.backup.html.email;

import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.backup.html.email.row.unified.CommonRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.email.row.unified.DeleteRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.email.row.unified.InsertRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.email.row.unified.SeparatorRowRenderer;
import net.dravevan.business.diff2.renderer.row.AbstractUnifiedRowRendererFactory;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

/**
 * {@link net.dravevan.business.diff2.renderer.row.AbstractUnifiedRowRendererFactory} implementation instantiating the default unified
 * row renderers used.
 *
 */
final class UnifiedRowRenderFactory extends AbstractUnifiedRowRendererFactory<StringBuilder, BackupDiffRendererContext> {
    /**
     * The renderers have no fields, so a fresh instance per call shares no state with earlier
     * ones.
     */
    @Override
    public RowRenderer<UnifiedRow, StringBuilder, BackupDiffRendererContext> getInsertRowRenderer() {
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

    /**
     * Separator rows get their own renderer, distinct from the one for common rows.
     */
    @Override
    public RowRenderer<UnifiedRow, StringBuilder, BackupDiffRendererContext> getSeparatorRowRenderer() {
        return new SeparatorRowRenderer();
    }
}
