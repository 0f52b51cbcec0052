package net.dravevan.business.diff2.renderer;

/**
 * Merges the unified and both split container results of a rendering into its final result.
 *
 * @param <R> final result
 * @param <S> split container result
 * @param <U> unified container result
 */
@FunctionalInterface
public interface ResultsAggregator<R, S, U> {

    R aggregate(U unifiedResult, S splitOriginalResult, S splitRevisedResult);
}
