package net.dravevan.business.diff2.renderer.row;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Renderer of single {@link AbstractRow} extending row objects into desired result output
 *
 * @param <U> rendered row type
 * @param <R> target generated result type
 * @param <C> renderer context type
 */
public interface RowRenderer<U extends AbstractRow<?>, R, C extends RendererContext> {

    /**
     * Renderer of single {@link AbstractRow} extending row objects into desired result output
     *
     * @param row      row to be rendered
     * @param resultBuilder target object receiving row rendered representation
     * @param context    renderer context containing all metadata to be used throughout the rendering process
     */
    void render(U row, R resultBuilder, C context);
}
