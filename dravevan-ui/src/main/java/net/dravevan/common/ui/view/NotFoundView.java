/*
 * Shows a centered not-found page with a Back link whose clicks go to a listener set from outside;
 * the view's name is the VIEW constant. Each enter rebuilds the content from scratch, and pressing
 * Enter acts as a Back click.
 */
package net.dravevan.common.ui.view;

import com.vaadin.event.ShortcutAction;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class NotFoundView extends MVerticalLayout implements View, Button.ClickListener {

    public static final String VIEW = "not_found";
    /**
     * Every Back click, whether by mouse or by the Enter shortcut, is forwarded here; it must be
     * set before the first click because buttonClick calls it unchecked.
     */
    private Button.ClickListener backClickListener;

    public void enter(ViewChangeListener.ViewChangeEvent event) {
        buildUi();
    }

    private void buildUi(){
        // Removing all components first keeps repeated entries from stacking copies of the
        // content.
        this.removeAllComponents();
        final MLabel title = new MLabel().withContentMode(ContentMode.HTML).withValue("<h1>Not found</h1>");
        final MLabel description = new MLabel().withContentMode(ContentMode.HTML).withValue("<p>Page not found. Click 'Back' to get on the right place :)</p>");
        final MButton backButton = new MButton().withCaption("Back")
                .withStyleName("link")
                .withListener(this)
                .withClickShortcut(ShortcutAction.KeyCode.ENTER);
        MVerticalLayout content = new MVerticalLayout().withSizeUndefined()
                .add(title)
                .add(description, Alignment.MIDDLE_CENTER)
                .add(backButton, Alignment.MIDDLE_RIGHT);
        this.add(content, Alignment.MIDDLE_CENTER).withFullHeight().withFullWidth();
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        backClickListener.buttonClick(event);
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    public void setBackClickListener(Button.ClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }
}
