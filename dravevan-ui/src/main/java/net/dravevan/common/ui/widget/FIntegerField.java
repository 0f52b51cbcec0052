/*
 * Adds a width setter to the viritin IntegerField that returns the field itself, so sizing chains
 * after construction.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.server.Sizeable;

import org.vaadin.viritin.fields.IntegerField;

/**
 * Fluent version of IntegerField control.
 */
public class FIntegerField extends IntegerField {

    public FIntegerField() {
        super();
    }

    public FIntegerField(String caption) {
        super(caption);
    }

    /**
     * Returns this, e.g. new FIntegerField("Port").withWidth(6, Unit.EM).
     */
    public FIntegerField withWidth(float width, Sizeable.Unit unit) {
        setWidth(width, unit);
        return this;
    }
}
