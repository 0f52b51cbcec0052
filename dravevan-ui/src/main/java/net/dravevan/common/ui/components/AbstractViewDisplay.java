/*
 * Base for displays that place a navigator view inside a parent container. showView puts the
 * subclass's skeleton layout into the parent, then fills the shared view panel with a fresh layout
 * that holds the settings container followed by the view. Subclasses supply the skeleton and a
 * style name. The navigator calls onAttach and onDetach when it switches displays: onAttach adds
 * the style to the UI and the skeleton, and onDetach takes it off the UI.
 */
package net.dravevan.common.ui.components;

import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewDisplay;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;

import java.util.Objects;

import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public abstract class AbstractViewDisplay implements ViewDisplay {

    private final UI ui;
    private final SingleComponentContainer parent;
    private final MPanel viewContainer = new MPanel()
            .withStyleName("borderless", "view-container")
            .withFullHeight()
            .withFullWidth();
    private final MVerticalLayout viewSettingsContainer = new MVerticalLayout()
            .withDefaultComponentAlignment(Alignment.MIDDLE_RIGHT)
            .withStyleName("view-settings-container")
            .withWidthUndefined()
            .withSpacing(false)
            .withMargin(false);

    @Override
    public void showView(View view) {
        if (view instanceof Component) {
            // The parent content is replaced only when it differs, so moving between views of the
            // same display keeps the existing skeleton, including any menu in it.
            if (!Objects.equals(parent.getContent(), getDisplayLayoutSkeleton())) {
                parent.setContent(getDisplayLayoutSkeleton());
            }
            // A new layout is built on every call, and the one settings container instance is
            // added to it again, so that container moves into the new layout ahead of the view.
            this.getViewContainer().setContent(new MCssLayout()
                    .withFullWidth()
                    .withFullHeight()
                    .add(viewSettingsContainer)
                    .add((Component) view));
        } else {
            throw new IllegalStateException("View is not component!");
        }
    }

    abstract Component getDisplayLayoutSkeleton();

    public MVerticalLayout getViewSettingsContainer() {
        return viewSettingsContainer;
    }

    abstract String getStyle();

    void onAttach() {
        ui.addStyleName(getStyle());
        getDisplayLayoutSkeleton().addStyleName(getStyle());
    }

    /**
     * Only the UI style is removed; the skeleton keeps the style name that onAttach gave it.
     */
    void onDetach() {
        ui.removeStyleName(getStyle());
    }

    public AbstractViewDisplay(UI ui, SingleComponentContainer parent) {
        this.ui = ui;
        this.parent = parent;
    }

    UI getUi() {
        return ui;
    }

    MPanel getViewContainer() {
        return viewContainer;
    }

}
