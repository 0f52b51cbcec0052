package net.dravevan.ui.widget;

import org.vaadin.viritin.fields.MTextArea;

/**
 * MTextArea whose fluent setters used by the views return this type, so the result can stay an NTextArea.
 */
public class NTextArea extends MTextArea {

    public NTextArea() {
        super();
    }

    public NTextArea(String caption) {
        super(caption);
    }

    @Override
    public NTextArea withRequired(boolean required) {
        super.withRequired(required);
        return this;
    }

    @Override
    public NTextArea withHeight(String height) {
        super.withHeight(height);
        return this;
    }

    @Override
    public NTextArea withValue(String value) {
        super.withValue(value);
        return this;
    }

    @Override
    public NTextArea withFullWidth() {
        super.withFullWidth();
        return this;
    }
}
