/*
 * Shows a static page with a theme image, a one-line announcement label and a Back button, all
 * centred in a vertical layout whose width is undefined. Every entry into the view rebuilds the
 * page. The Back button hands navigation to the inherited resolveView.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ThemeResource;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Image;

import java.io.Serializable;

import net.dravevan.common.ui.widget.FButton;
import net.dravevan.ui.AbstractView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = SfpView.VIEW)
public class SfpView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(SfpView.class);

    private static final long serialVersionUID = -8048681881070345823L;
    public static final String VIEW = "sfp";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi();
    }

    /**
     * Clears the existing components first. enter runs this method on every visit, so without the
     * clear a second copy of the layout would be stacked under the first.
     */
    private void buildUi() {
        removeAllComponents();

        // The Back listener lambda is cast to the intersection of ClickListener and Serializable,
        // so the button and its listener stay serializable with the Vaadin session.
        MVerticalLayout layout = new MVerticalLayout()
                .withWidthUndefined()
                .add(new Image("", new ThemeResource("img/dravevan-sfp.png")))
                .add(new MLabel("This one is for your Dana - Dravevan now has SFP ports.").withStyleName("text-center"))
                .add(
                        new FButton("Back")
                                .withListener((Button.ClickListener & Serializable) event -> resolveView()),
                        Alignment.MIDDLE_CENTER);

        add(layout, Alignment.MIDDLE_CENTER);
    }
}
