/*
 * Shows a centered access-denied page whose Back link hands its click to a listener supplied from
 * outside. Each time the navigator enters the view, buildUi rebuilds the title, the HTML
 * description and the Back button, and buttonClick forwards the click to whatever listener
 * setBackClickListener stored.
 */
package net.dravevan.common.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class AccessDeniedView extends MVerticalLayout implements View, Button.ClickListener {

    /**
     * Receives every Back click; it must be set before the button is clicked, since buttonClick
     * calls it without a null check.
     */
    private Button.ClickListener backClickListener;

    @Override
    public String getViewName() {
        return "access_denied";
    }

    public void enter(ViewChangeListener.ViewChangeEvent event) {
        buildUi();
    }

    private void buildUi() {
        final MLabel title = new MLabel().withValue("<h1>Access denied</h1>").withContentMode(ContentMode.HTML);
        final MLabel description = new MLabel().withValue("<p>Click 'Back' to get on the right place :)</p>")
                .withContentMode(ContentMode.HTML);
        final MButton backButton = new MButton().withCaption("Back").withStyleName("link").withListener(this);

        MVerticalLayout content = new MVerticalLayout().withSizeUndefined()
                .add(title)
                .add(description, Alignment.MIDDLE_CENTER)
                .add(backButton, Alignment.MIDDLE_RIGHT);

        // Clearing first means a repeated enter replaces the content instead of stacking a second
        // copy.
        this.removeAllComponents();
        this.add(content, Alignment.MIDDLE_CENTER).withFullHeight().withFullWidth();
    }

    @Override
    public void buttonClick(Button.ClickEvent click) {
        backClickListener.buttonClick(click);
    }

    public void setBackClickListener(Button.ClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }
}
