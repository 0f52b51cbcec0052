package net.dravevan.business.diff.vaadin;

/**
 * One cell of a Vaadin diff table row.
 */
public interface Column extends VaadinRenderer {
}
