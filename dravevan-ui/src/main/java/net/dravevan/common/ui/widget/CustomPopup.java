/*
 * Base for popups with a header, a body and a Cancel/Submit footer, where Escape and Enter act as
 * the two buttons while the popup is open. Subclasses supply the header, the body and onSubmit,
 * and must call build to fill the layout. Opening the popup registers both key shortcuts and calls
 * reset; closing it removes them. Cancel and Escape both go through onEsc, which hides the popup
 * by default.
 */
package net.dravevan.common.ui.widget;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Layout;
import com.vaadin.ui.PopupView;

import java.io.Serializable;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public abstract class CustomPopup extends PopupView implements PopupView.PopupVisibilityListener {

    /**
     * These initializers call the caption getters during construction, so overrides must return
     * values that do not depend on the subclass's own fields, which are not yet set at that point.
     */
    protected MButton submitButton = new MButton().withCaption(getSubmitButtonCaption()).withListener((Button.ClickListener & Serializable) e -> onSubmit());
    protected MButton cancelButton = new MButton().withCaption(getCancelButtonCaption()).withListener((Button.ClickListener & Serializable) e -> onEsc());

    /**
     * handleAction is overridden so the key runs the popup action rather than only focusing the
     * button passed to FocusShortcut.
     */
    private final ShortcutListener escShortcutListener = new AbstractField.FocusShortcut(cancelButton, ShortcutAction.KeyCode.ESCAPE) {
        @Override
        public void handleAction(Object sender, Object target) {
            onEsc();
        }
    };
    private final ShortcutListener enterShortcutListener = new AbstractField.FocusShortcut(submitButton, ShortcutAction.KeyCode.ENTER) {
        @Override
        public void handleAction(Object sender, Object target) {
            onSubmit();
        }
    };

    protected CustomPopup() {
        super("", new MVerticalLayout());
        addPopupVisibilityListener(this);
        setHideOnMouseOut(false);
    }

    public void build() {
        // Clearing first lets build be called again to rebuild the popup; the buttons are the same
        // instances each time, placed in a new footer.
        getMainLayout().removeAllComponents();
        getMainLayout()
                .withSpacing(true)
                .add(getHeader(), Alignment.MIDDLE_CENTER)
                .add(getBody(), Alignment.MIDDLE_CENTER)
                .add(getFooter(), Alignment.MIDDLE_CENTER);
    }

    private MVerticalLayout getMainLayout() {
        return (MVerticalLayout) getContent().getPopupComponent();
    }

    @Override
    public void popupVisibilityChange(PopupVisibilityEvent popupVisibilityEvent) {
        if (popupVisibilityEvent.isPopupVisible()) {
            addShortcutListener(escShortcutListener);
            addShortcutListener(enterShortcutListener);
            reset();
        } else {
            removeShortcutListener(escShortcutListener);
            removeShortcutListener(enterShortcutListener);
        }
    }


    protected void reset() {
    }

    protected String getSubmitButtonCaption() {
        return "Ok";
    }

    protected String getCancelButtonCaption() {
        return "Cancel";
    }

    protected void onEsc() {
        setPopupVisible(false);
    }

    protected abstract void onSubmit();

    protected abstract Component getHeader();

    protected abstract Component getBody();

    protected Layout getFooter() {
        return new MHorizontalLayout()
                .add(cancelButton)
                .add(submitButton)
                .withSizeUndefined()
                .withSpacing(true);
    }

}
