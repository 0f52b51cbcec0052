// Stands in for the Viritin add-on's MButton (org.vaadin.viritin.button): a Button with fluent helpers.
package org.vaadin.viritin.button;

import com.vaadin.server.Resource;
import com.vaadin.ui.Button;

public class MButton extends Button {

    public MButton() {
    }

    public MButton(String caption) {
        super(caption);
    }

    /**
     * Click listener that needs no event.
     */
    public interface MClickListener {
        void onClick();
    }

    public MButton addClickListener(MClickListener listener) {
        addClickListener((ClickListener) event -> listener.onClick());
        return this;
    }

    public MButton withListener(ClickListener listener) {
        addClickListener(listener);
        return this;
    }

    public MButton withCaption(String caption) {
        setCaption(caption);
        return this;
    }

    public MButton withIcon(Resource icon) {
        setIcon(icon);
        return this;
    }

    public MButton withStyleName(String... styleNames) {
        for (String styleName : styleNames) {
            addStyleName(styleName);
        }
        return this;
    }

    public MButton withVisible(boolean visible) {
        setVisible(visible);
        return this;
    }

    public MButton withClickShortcut(int keyCode, int... modifiers) {
        setClickShortcut(keyCode, modifiers);
        return this;
    }
}
