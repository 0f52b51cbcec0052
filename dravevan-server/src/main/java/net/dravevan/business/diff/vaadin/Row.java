/*
 * A renderable table row that reports whether it is ignored.
 */
package net.dravevan.business.diff.vaadin;

public interface Row extends VaadinRenderer {

    boolean isIgnored();
}
