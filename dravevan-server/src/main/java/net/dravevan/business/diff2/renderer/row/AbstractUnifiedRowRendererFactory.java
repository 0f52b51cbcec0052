/*
 * Resolves a unified row to its renderer by switching on the row type and calling one of four
 * abstract getters, for INSERT, DELETE, COMMON and SEPARATOR. AbstractContainerRenderer.renderRows
 * calls getRowRenderer once for every row.
 */
package net.dravevan.business.diff2.renderer.row;

import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.RendererContext;

public abstract class AbstractUnifiedRowRendererFactory<R, C extends RendererContext> implements RowRendererFactory<UnifiedRow, R, C> {

    @Override
    public RowRenderer<UnifiedRow, R, C> getRowRenderer(UnifiedRow row) {
        // A null row type throws NullPointerException from the enum switch, and any type other
        // than the four handled ones throws IllegalStateException.
        switch (row.getRowType()) {
            case INSERT:
                return getInsertRowRenderer();
            case DELETE:
                return getDeleteRowRenderer();
            case COMMON:
                return getCommonRowRenderer();
            case SEPARATOR:
                return getSeparatorRowRenderer();
            default:
                throw new IllegalStateException("Unhandled row type = " + row.getRowType());
        }
    }

    public abstract RowRenderer<UnifiedRow, R, C> getInsertRowRenderer();

    public abstract RowRenderer<UnifiedRow, R, C> getDeleteRowRenderer();

    public abstract RowRenderer<UnifiedRow, R, C> getCommonRowRenderer();

    public abstract RowRenderer<UnifiedRow, R, C> getSeparatorRowRenderer();
}
