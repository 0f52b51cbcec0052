package net.dravevan.business.diff2.generator;

/**
 * Settings of one search run by a {@link SearchEngine}.
 */
public interface SearchContext {
}
