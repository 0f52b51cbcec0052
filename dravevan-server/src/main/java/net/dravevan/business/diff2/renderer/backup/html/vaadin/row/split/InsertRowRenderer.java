/*
 * Renderer for inserted split rows. Its render method appends nothing, so inserted rows add no
 * markup of their own to the split output.
 */
package net.dravevan.business.diff2.renderer.backup.html.vaadin.row.split;

import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

public class InsertRowRenderer implements RowRenderer<SplitRow, StringBuilder, BackupDiffRendererContext> {

    @Override
    public void render(SplitRow row, StringBuilder resultBuilder, BackupDiffRendererContext context) {
    }
}
