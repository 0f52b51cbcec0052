/*
 * Renders one centred HTML label explaining that no SSL session could be set up with the licensing
 * server, and pointing at the Java installation or the CA trust store. The page offers no button,
 * timer or retry. Entering the view runs buildUi, which adds the layout to the view.
 */
package net.dravevan.ui.view.error;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;

import net.dravevan.ui.AbstractView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Shows an error page for the special case when no SSL session
 * with the licensing server could be established.
 */
@SpringView(name = LicensingSslErrorView.VIEW_NAME)
public class LicensingSslErrorView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(LicensingSslErrorView.class);

    public static final String VIEW_NAME = "error/licensing_error";

    @Override
    public String getViewName() {
        return VIEW_NAME;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi();
    }

    private void buildUi() {
        MLabel descriptionLabel = new MLabel(
                "<h1>Licensing communication SSL error</h1><span>"
                        + "Your Dravevan instance was not able to establish a SSL session with the licensing server.<br>"
                        + "This usually means that your Java installation has issues, or your CA trust-store is invalid.<br>"
                        + "<br>"
                        + "If you require help, please contact support.<br>"
                        + "We will be glad to assist with any issues.<br>"
                        + "<br>"
                        + "</span>"
        )
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break")
                .withWidthUndefined();

        // An undefined size keeps the layout as small as its label. The full-size view with
        // MIDDLE_CENTER then places it in the middle of the page.
        MVerticalLayout mainLayout = new MVerticalLayout()
                .add(descriptionLabel, Alignment.MIDDLE_CENTER)
                .withSizeUndefined();

        add(mainLayout, Alignment.MIDDLE_CENTER)
                .withFullWidth()
                .withFullHeight();
    }
}
