/*
 * Narrows the row type of the base container renderer to SplitRow, while the result and context
 * types stay open.
 */
package net.dravevan.business.diff2.renderer.container;

import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

public abstract class AbstractSplitContainerRenderer<R, C extends RendererContext> extends AbstractContainerRenderer<SplitRow, R, C> {

    /**
     * This constructor leaves the factory supplier unset, so a subclass using it must override
     * renderRows, since the inherited version throws IllegalStateException.
     */
    public AbstractSplitContainerRenderer() {
        super();
    }

    public AbstractSplitContainerRenderer(Supplier<RowRendererFactory<SplitRow, R, C>> supplier) {
        super(supplier);
    }
}
