package net.dravevan.business.diff2.renderer.container;

import java.util.List;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;

/**
 * Renderer of containing list of {@link AbstractRow} extending objects into single result of desired type
 *
 * @param <T> type of containing {@link AbstractRow} extending row objects
 * @param <R> target generated result type
 * @param <C> renderer context type
 */
public interface ContainerRenderer<T extends AbstractRow<?>, R, C extends RendererContext> {

    /**
     * Open a range of rows represented as a container larger than a single row
     *
     * @param resultBuilder  target object where target result is being accumulated
     * @param rendererContext renderer context containing all metadata to be used throughout the rendering process
     * @param rows           list of all rows (available in case open/close logic requires processing beyond single row at a time)
     */
    void openContainer(R resultBuilder, C rendererContext, List<T> rows);

    /**
     * Run renderer over all rows and generate desired result of renderer specific type
     *
     * @param resultBuilder  target object where target result is being accumulated
     * @param rendererContext renderer context containing all metadata to be used throughout the rendering process
     * @param rows           list of all rows (available in case open/close logic requires processing beyond single row at a time)
     */
    void renderRows(R resultBuilder, C rendererContext, List<T> rows);

    /**
     * Close a range of rows previously opened by {@link ContainerRenderer#openContainer}
     *
     * @param resultBuilder  target object where target result is being accumulated
     * @param rendererContext renderer context containing all metadata to be used throughout the rendering process
     * @param rows           list of all rows (available in case open/close logic requires processing beyond single row at a time)
     */
    void closeContainer(R resultBuilder, C rendererContext, List<T> rows);
}
