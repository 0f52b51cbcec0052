/*
 * Button whose click listeners, when added through addClickListener, first move focus off the
 * button to its nearest focusable ancestor and then run. Each listener is wrapped in a
 * FocusClearingClickListener and recorded in listenersMapping so that removeClickListener can find
 * the wrapper. The MClickListener overload is refused, and the builder overrides return FButton so
 * chained calls keep this type.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.server.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.util.HashMap;
import java.util.Map;

import org.vaadin.viritin.button.MButton;

public class FButton extends MButton {

    public FButton(String caption) {
        super(caption);
    }

    public void unfocus() {
        unfocus(this);
    }

    /**
     * Find and focus the nearest focusable parent of the given component
     *
     * @param button to be blurred
     * @return focused parent component, or null if none was found
     */
    private Component unfocus(Component button) {
        // Walks up the parent chain until a focusable container is found and focused; reaching the
        // top without one yields null, and nothing is focused.
        if (button == null) {
            return null;
        }
        if (button.getParent() instanceof Focusable) {
            ((Focusable) button.getParent()).focus();
            return button.getParent();
        } else {
            return unfocus(button.getParent());
        }
    }


    // Builder methods are overridden to return FButton.

    @Override
    public FButton withListener(Button.ClickListener listener) {
        super.withListener(listener);
        return this;
    }

    /**
     * Keyed by the caller's listener, because the button itself only holds the wrappers.
     */
    private Map<Button.ClickListener, FocusClearingClickListener> listenersMapping = new HashMap<>();

    @Override
    public void removeClickListener(Button.ClickListener listener) {
        // A listener never added through addClickListener has no wrapper here and is ignored.
        if (listenersMapping.containsKey(listener)) {
            super.removeClickListener(listenersMapping.get(listener));
        }
    }

    public FButton withEnabled(boolean enabled) {
        super.setEnabled(enabled);
        return this;
    }

    @Override
    public FButton withVisible(boolean visible) {
        super.setVisible(visible);
        return this;
    }

    public FButton withPrimaryStyleName(String styleName) {
        super.setPrimaryStyleName(styleName);
        return this;
    }

    @Override
    public FButton withIcon(Resource icon) {
        super.setIcon(icon);
        return this;
    }

    @Override
    public void addClickListener(Button.ClickListener listener) {
        final FButton.FocusClearingClickListener focusClearingClickListener = new FButton.FocusClearingClickListener(listener);
        listenersMapping.put(listener, focusClearingClickListener);
        super.addClickListener(focusClearingClickListener);
    }

    @Override
    public FButton addClickListener(MClickListener listener) {
        // Always throws, so listeners must be added through the Button.ClickListener overload.
        throw new IllegalStateException("Unsupported method invocation! Use 'withListener()' method instead.");
    }

    public FButton withDisableOnClick(boolean disable) {
        super.setDisableOnClick(disable);
        return this;
    }

    public FButton() {
    }

    private class FocusClearingClickListener implements Button.ClickListener {
        private final Button.ClickListener delegate;

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // move focus away from the clicked button
            unfocus(event.getButton());
            // Focus has already moved to the ancestor by the time the delegate runs.
            delegate.buttonClick(event);
        }

        public FocusClearingClickListener(Button.ClickListener delegate) {
            this.delegate = delegate;
        }
    }
}
