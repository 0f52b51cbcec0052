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
        setRequired(required);
        return this;
    }

    @Override
    public NTextArea withHeight(String height) {
        setHeight(height);
        return this;
    }

    @Override
    public NTextArea withValue(String value) {
        setValue(value);
        return this;
    }

    @Override
    public NTextArea withFullWidth() {
        setWidth("100%");
        return this;
    }
}
