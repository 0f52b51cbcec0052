/*
 * Renderer for unchanged rows in the email unified diff. UnifiedRowRenderFactory creates one in
 * getCommonRowRenderer, and render receives each row together with the shared StringBuilder result
 * and the backup render context.
 */
package net.dravevan.business.diff2.renderer.backup.html.email.row.unified;

import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

/**
 * Common content row renderer for email diff render operation.
 */
public class CommonRowRenderer implements RowRenderer<UnifiedRow, StringBuilder, BackupDiffRendererContext> {

    @Override
    public void render(UnifiedRow row, StringBuilder resultBuilder, BackupDiffRendererContext rendererContext) {

    }
}
