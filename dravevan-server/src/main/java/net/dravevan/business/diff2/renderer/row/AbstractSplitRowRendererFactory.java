/*
 * Resolves a split row to its renderer by switching on the row type and calling one of six
 * abstract getters. A subclass supplies one renderer for each of INSERT, DELETE, CHANGE, COMMON,
 * SEPARATOR and VOID. AbstractContainerRenderer.renderRows calls getRowRenderer once for every row
 * it renders.
 */
package net.dravevan.business.diff2.renderer.row;

import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.renderer.RendererContext;

public abstract class AbstractSplitRowRendererFactory<T extends SplitRow, R, C extends RendererContext> implements RowRendererFactory<SplitRow, R, C> {

    @Override
    public RowRenderer<SplitRow, R, C> getRowRenderer(SplitRow row) {
        // The getter runs on every lookup, so whether renderers are shared or created per row
        // depends on the subclass. A null row type throws NullPointerException from the enum
        // switch.
        switch (row.getRowType()) {
            case INSERT:
                return getInsertRowRenderer();
            case DELETE:
                return getDeleteRowRenderer();
            case CHANGE:
                return getChangeRowRenderer();
            case COMMON:
                return getCommonRowRenderer();
            case SEPARATOR:
                return getSeparatorRowRenderer();
            case VOID:
                return getVoidRowRenderer();
            // Any type value outside the six handled cases throws IllegalStateException, naming
            // that type.
            default:
                throw new IllegalStateException("Unhandled row type = " + row.getRowType());
        }
    }

    public abstract RowRenderer<SplitRow, R, C> getInsertRowRenderer();

    public abstract RowRenderer<SplitRow, R, C> getDeleteRowRenderer();

    public abstract RowRenderer<SplitRow, R, C> getChangeRowRenderer();

    public abstract RowRenderer<SplitRow, R, C> getCommonRowRenderer();

    public abstract RowRenderer<SplitRow, R, C> getSeparatorRowRenderer();

    public abstract RowRenderer<SplitRow, R, C> getVoidRowRenderer();
}
