package net.dravevan.business.diff2.renderer;

import java.util.Objects;
import java.util.function.Supplier;

import net.dravevan.business.diff2.generator.DefaultDiffContext;
import net.dravevan.business.diff2.generator.DefaultDiffGenerator;
import net.dravevan.business.diff2.generator.Diff;
import net.dravevan.business.diff2.generator.DiffGeneratorException;
import net.dravevan.business.diff2.generator.rows.split.SplitRow;
import net.dravevan.business.diff2.generator.rows.unified.UnifiedRow;
import net.dravevan.business.diff2.renderer.container.ContainerRenderer;

/**
 * Diff renderer implementation.<br>
 * This renderer implementation works by utilizing the {@link DefaultDiffGenerator} to generate diff rows and
 * then utilizes the provided row renderers to render it. In case multiple renderers are provided (for both split and
 * unified), the results are merged together using the provided {@link ResultsAggregator}<br>
 * <br>
 * This implementation does not strictly enforce type of renderer. Please be aware, that at least one of
 * {@link DefaultDiffRenderer#unifiedRenderer} and {@link DefaultDiffRenderer#splitRenderer} has to be supplied. Also
 * at least one result supplier is required.
 *
 */
public final class DefaultDiffRenderer<R, S, U, T, C extends RendererContext> implements DiffRenderer<R, T, C> {

    private final RepresentationConverter<T, C> representationConverter;

    private ContainerRenderer<UnifiedRow, U, C> unifiedRenderer;
    private ContainerRenderer<SplitRow, S, C> splitRenderer;

    private final Supplier<DefaultDiffContext> contextSupplier;
    private final Supplier<S> emptySplitContainerResultSupplier;
    private final Supplier<U> emptyUnifiedContainerResultSupplier;

    private final ResultsAggregator<R, S, U> resultsAggregator;

    public DefaultDiffRenderer(RepresentationConverter<T, C> representationConverter,
                               ContainerRenderer<UnifiedRow, U, C> unifiedRenderer,
                               ContainerRenderer<SplitRow, S, C> splitRenderer,
                               Supplier<DefaultDiffContext> contextSupplier,
                               Supplier<S> emptySplitContainerResultSupplier,
                               Supplier<U> emptyUnifiedContainerResultSupplier,
                               ResultsAggregator<R, S, U> resultsAggregator) {
        // These checks run only with assertions enabled. render calls each result supplier that
        // is set on every call; an unset one yields a null result.
        assert unifiedRenderer != null || splitRenderer != null : "At least one container renderer must be provided";
        assert emptySplitContainerResultSupplier != null || emptyUnifiedContainerResultSupplier != null : "At least one container result supplier must be provided";

        this.emptySplitContainerResultSupplier = emptySplitContainerResultSupplier;
        this.emptyUnifiedContainerResultSupplier = emptyUnifiedContainerResultSupplier;
        this.resultsAggregator = resultsAggregator;

        this.representationConverter = representationConverter;

        this.unifiedRenderer = unifiedRenderer;
        this.splitRenderer = splitRenderer;

        this.contextSupplier = contextSupplier;
    }

    @Override
    public R render(T original, T revised, C rendererContext) throws DiffRendererException {
        // Both sides pass through the converter first; its output is the text the diff engine
        // compares.
        final String originalConverted = representationConverter.convert(original, rendererContext);
        final String revisedConverted = representationConverter.convert(revised, rendererContext);

        // Containers are created whenever their supplier is set, even when the matching renderer is
        // absent, so the aggregator always receives three results; unused ones stay empty or null.
        final U unifiedResult = emptyUnifiedContainerResultSupplier != null ? emptyUnifiedContainerResultSupplier.get() : null;
        final S splitOriginalResult = emptySplitContainerResultSupplier != null ? emptySplitContainerResultSupplier.get() : null;
        // Original and revised split sides each get their own container from the supplier.
        final S splitRevisedResult = emptySplitContainerResultSupplier != null ? emptySplitContainerResultSupplier.get() : null;

        try {
            // The diff context is taken from the supplier on every call.
            final Diff diff = DefaultDiffGenerator.INSTANCE.diff(contextSupplier.get(), originalConverted, revisedConverted);

            // unified render
            if (Objects.nonNull(unifiedRenderer)) {
                // Each container is opened, filled and closed in that order, all with the same row
                // list.
                unifiedRenderer.openContainer(unifiedResult, rendererContext, diff.getUnified().getRows());
                unifiedRenderer.renderRows(unifiedResult, rendererContext, diff.getUnified().getRows());
                unifiedRenderer.closeContainer(unifiedResult, rendererContext, diff.getUnified().getRows());
            }

            // split render
            if (Objects.nonNull(splitRenderer)) {
                splitRenderer.openContainer(splitOriginalResult, rendererContext, diff.getSplit().getOriginal());
                splitRenderer.renderRows(splitOriginalResult, rendererContext, diff.getSplit().getOriginal());
                splitRenderer.closeContainer(splitOriginalResult, rendererContext, diff.getSplit().getOriginal());

                splitRenderer.openContainer(splitRevisedResult, rendererContext, diff.getSplit().getRevised());
                splitRenderer.renderRows(splitRevisedResult, rendererContext, diff.getSplit().getRevised());
                splitRenderer.closeContainer(splitRevisedResult, rendererContext, diff.getSplit().getRevised());
            }

            // Receives all three containers whichever renderers ran.
            return resultsAggregator.aggregate(unifiedResult, splitOriginalResult, splitRevisedResult);
        } catch (DiffGeneratorException e) {
            // Only DiffGeneratorException is wrapped, keeping its message and cause; anything else
            // thrown propagates unchanged.
            throw new DiffRendererException(e.getMessage(), e);
        }
    }
}
