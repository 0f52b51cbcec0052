package net.dravevan.business.diff2.generator;

/**
 * Default implementation of {@link SearchContext}.
 */
public class DefaultSearchContext implements SearchContext {
}
