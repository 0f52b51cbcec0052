package net.dravevan.business.diff2.renderer.row;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Factory providing a row type matching row renderer
 *
 * @param <T> supported base {@link AbstractRow} extending class
 * @param <R> target generated result type
 * @param <C> renderer context type
 */
public interface RowRendererFactory<T extends AbstractRow<?>, R, C extends RendererContext> {

    /**
     * Chooses the renderer from the row's type. Both abstract factories here throw
     * IllegalStateException for unmapped types.
     */
    RowRenderer<T, R, C> getRowRenderer(T row);
}
