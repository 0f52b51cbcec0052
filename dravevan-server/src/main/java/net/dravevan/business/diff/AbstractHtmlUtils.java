package net.dravevan.business.diff;

/**
 * Common base of the static HTML helpers that render diff tables (Vaadin and email).
 */
public abstract class AbstractHtmlUtils {
}
