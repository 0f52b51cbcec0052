/*
 * Default SearchEngine for DefaultSearchContext, taking the searched text and the text to find.
 */
package net.dravevan.business.diff2.generator;

/**
 * Default implementation of {@link SearchEngine}.
 */
public class DefaultSearchEngine implements SearchEngine<DefaultSearchContext> {
    @Override
    public SearchResult search(DefaultSearchContext context, String text, String searchText) {
        return null;
    }
}
