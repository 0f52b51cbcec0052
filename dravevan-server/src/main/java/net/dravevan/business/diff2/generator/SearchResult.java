package net.dravevan.business.diff2.generator;

/**
 * Result of a {@link SearchEngine} run.
 */
public class SearchResult {
}
