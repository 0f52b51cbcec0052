/*
 * Implements the unified-row renderer contract with a StringBuilder target and backup diff
 * context, but its render method leaves the builder and context untouched.
 */
package net.dravevan.business.diff2.renderer.backup.html.vaadin.row.unified;

import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

public class SeparatorRowRenderer implements RowRenderer<UnifiedRow, StringBuilder, BackupDiffRendererContext> {

    @Override
    public void render(UnifiedRow row, StringBuilder resultBuilder, BackupDiffRendererContext context) {

    }
}
