package net.dravevan.business.diff.vaadin;

/**
 * Part of a Vaadin diff table that appends its HTML to the table being built.
 */
public interface VaadinRenderer {

    void render(StringBuilder sb, RenderContext context);
}
