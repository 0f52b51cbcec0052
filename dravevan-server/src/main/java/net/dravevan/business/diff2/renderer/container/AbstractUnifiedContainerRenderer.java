/*
 * Narrows the row type of the base container renderer to UnifiedRow, while the result and context
 * types stay open.
 */
package net.dravevan.business.diff2.renderer.container;

import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

public abstract class AbstractUnifiedContainerRenderer<R, C extends RendererContext> extends AbstractContainerRenderer<UnifiedRow, R, C> {

    /**
     * This constructor leaves the factory supplier unset, so a subclass using it must override
     * renderRows, as the plain-text UnifiedContainerRenderer does.
     */
    public AbstractUnifiedContainerRenderer() {
        super();
    }

    public AbstractUnifiedContainerRenderer(Supplier<RowRendererFactory<UnifiedRow, R, C>> supplier) {
        super(supplier);
    }
}
