package net.dravevan.business.diff2.renderer.container;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.rows.AbstractRow;
import net.dravevan.business.diff2.renderer.RendererContext;
import net.dravevan.business.diff2.renderer.row.RowRendererFactory;

/**
 * Base container renderer class with provided row renderers factory
 *
 * @param <T> type of containing {@link AbstractRow} extending row objects
 * @param <R> target generated result type
 * @param <C> renderer context type
 */
public abstract class AbstractContainerRenderer<T extends AbstractRow<?>, R, C extends RendererContext> implements ContainerRenderer<T, R, C> {

    /**
     * Stays null when the no-arg constructor is used.
     */
    private Supplier<RowRendererFactory<T, R, C>> supplier;

    public AbstractContainerRenderer() {
    }

    public AbstractContainerRenderer(Supplier<RowRendererFactory<T, R, C>> supplier) {
        this.supplier = supplier;
    }

    protected RowRendererFactory<T, R, C> getRowRendererFactory() {
        // The supplier is called on every access, so a fresh factory may be fetched for each row.
        return supplier == null ? null : supplier.get();
    }

    @Override
    public void renderRows(R resultBuilder, C rendererContext, List<T> rows) {
        // Throws even for an empty row list when there is no supplier or it yields null.
        if (Objects.nonNull(getRowRendererFactory())) {
            rows.forEach(row -> getRowRendererFactory()
                    .getRowRenderer(row)
                    .render(row, resultBuilder, rendererContext));
        } else {
            throw new IllegalStateException("Rows renderer factory is not provided");
        }
    }
}
