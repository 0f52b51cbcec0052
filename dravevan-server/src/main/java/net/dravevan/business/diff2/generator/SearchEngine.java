package net.dravevan.business.diff2.generator;

/**
 * Interface dictating and allowing access to the logic of searching.
 *
 * @param <C> {@link SearchContext}
 */
public interface SearchEngine<C extends SearchContext> {

    SearchResult search(C context, String text, String searchText);

}
