/*
 * Hands out the row renderer for each kind of split row: insert, delete, change, common, separator
 * and void. VaadinBackupDiffRenderer passes this factory to SplitContainerRenderer as the
 * constructor reference SplitRowRendererFactory::new. Every getter builds a new renderer, so no
 * renderer instance is shared between calls. Of the six renderers returned here, only the change
 * renderer appends markup, which is a line-number cell.
 */
package net.dravevan.business.diff2.renderer.backup.html.vaadin;

import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.renderer.backup.BackupDiffRendererContext;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.split.ChangeRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.split.CommonRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.split.DeleteRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.split.InsertRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.split.SeparatorRowRenderer;
import net.dravevan.business.diff2.renderer.backup.html.vaadin.row.split.VoidRowRenderer;
import net.dravevan.business.diff2.renderer.row.AbstractSplitRowRendererFactory;
import net.dravevan.business.diff2.renderer.row.RowRenderer;

/**
 * Factory for creating {@link RowRenderer}s for split output
 *
 */
final class SplitRowRendererFactory extends AbstractSplitRowRendererFactory<SplitRow, StringBuilder, BackupDiffRendererContext> {

    @Override
    public RowRenderer<SplitRow, StringBuilder, BackupDiffRendererContext> getInsertRowRenderer() {
        return new InsertRowRenderer();
    }

    @Override
    public RowRenderer<SplitRow, StringBuilder, BackupDiffRendererContext> getDeleteRowRenderer() {
        return new DeleteRowRenderer();
    }

    @Override
    public RowRenderer<SplitRow, StringBuilder, BackupDiffRendererContext> getChangeRowRenderer() {
        // The ChangeRowRenderer returned here casts its row to ChangeSplitRow, so this getter must
        // only be used for change rows.
        return new ChangeRowRenderer();
    }

    @Override
    public RowRenderer<SplitRow, StringBuilder, BackupDiffRendererContext> getCommonRowRenderer() {
        return new CommonRowRenderer();
    }

    @Override
    public RowRenderer<SplitRow, StringBuilder, BackupDiffRendererContext> getSeparatorRowRenderer() {
        return new SeparatorRowRenderer();
    }

    @Override
    public RowRenderer<SplitRow, StringBuilder, BackupDiffRendererContext> getVoidRowRenderer() {
        // Void rows get a renderer whose render method writes nothing.
        return new VoidRowRenderer();
    }
}
