/*
 * Shows a static page saying the instance could not reach the licensing server. The page has a
 * centred HTML description and an indeterminate progress bar labelled as a synchronization
 * attempt. Entering the view builds the page. Nothing in this class polls, retries or navigates
 * away, so leaving the page is left to code outside the view.
 */
package net.dravevan.ui.view.error;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ProgressBar;

import net.dravevan.ui.AbstractView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = LicensingOfflineView.VIEW)
public class LicensingOfflineView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(LicensingOfflineView.class);

    public static final String VIEW = "error/licensing_offline";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi();
    }

    private void buildUi() {
        // The label renders the text as HTML, so the heading, span and line breaks are interpreted
        // rather than shown literally. An undefined width lets the text set its own width.
        MLabel descriptionLabel = new MLabel(
                "<h1>License synchronization error</h1><span>"
                        + "Your Dravevan instance was not able to contact the licensing server.<br>"
                        + "Please ensure this Dravevan instance can talk to 'https://licensing.example'.<br>"
                        + "<br>"
                        + "If you require help, please contact support.<br>"
                        + "We will be glad to assist with any issues.<br>"
                        + "<br>"
                        + "</span>"
        )
                .withContentMode(ContentMode.HTML)
                .withStyleName("white-space-break")
                .withWidthUndefined();

        // An undefined size shrinks the layout to its content, so the outer MIDDLE_CENTER
        // alignment centres the whole block rather than stretching it.
        MVerticalLayout mainLayout = new MVerticalLayout()
                .add(descriptionLabel, Alignment.MIDDLE_CENTER)
                .add(buildProgressBar(), Alignment.MIDDLE_CENTER)
                .withSizeUndefined();

        // The view is set to full width and height after the layout is added, so the centring is
        // relative to the whole page.
        add(mainLayout, Alignment.MIDDLE_CENTER)
                .withFullWidth()
                .withFullHeight();
    }

    private Component buildProgressBar() {
        ProgressBar progressBar = new ProgressBar();
        // Indeterminate because no progress value is available; the bar only animates.
        progressBar.setIndeterminate(true);
        MLabel description = new MLabel("Attempting to synchronize license ...");
        return new MHorizontalLayout()
                .add(progressBar)
                .add(description)
                .withSpacing(true);
    }
}
