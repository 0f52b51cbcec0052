package net.dravevan.business.diff2.generator;

/**
 * Interface dictating and allowing access to the logic of comparing 2 strings and declaring the differences.
 *
 * @param <C> {@link DiffContext}
 * @param <T> class of the original content
 * @param <U> class of the revised content
 */
public interface DiffGenerator<C extends DiffContext, T, U> {

    /**
     * Throws DiffGeneratorException when the underlying diff library fails.
     */
    Diff diff(C context, T original, U revised) throws DiffGeneratorException;

}
